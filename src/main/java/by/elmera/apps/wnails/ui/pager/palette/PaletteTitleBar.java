/*
 * Shows palette names as a horizontally scrolling strip of tappable titles kept in step with a
 * ViewPager. setViewPager must come first, because setPalettes builds one title per adapter page.
 * Page scroll callbacks then scroll the strip by a third of its width per page and scale the
 * titles around the current page, and tapping a title moves the pager to that page.
 */
package by.elmera.apps.wnails.ui.pager.palette;

import android.content.Context;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import by.elmera.apps.wnails.R;
import by.elmera.apps.wnails.image.model.Palette;

import java.util.ArrayList;
import java.util.List;

public class PaletteTitleBar extends LinearLayout implements ViewPager.OnPageChangeListener
{
	private Context          context;
	private List<TextView>   titleViews;
	private ViewPager viewPager;
	private int      measuredWidth;

	/**
	 * Each title's tag holds its page index, set in setPalettes.
	 */
	private OnClickListener tabClickListener = new OnClickListener()
	{
		@Override public void onClick(View v)
		{
			viewPager.setCurrentItem((Integer) v.getTag());
		}
	};

	public PaletteTitleBar(Context context) {
		this(context, null);
	}

	public PaletteTitleBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PaletteTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setup(context);
	}

	private void setup(Context context) {
		this.context = context;
		this.titleViews = new ArrayList<>();
		this.setClipToPadding(false);
		this.setClipChildren(false);
	}

	public void setPalettes(List<Palette> palettes) {
		// Without a pager and adapter nothing is built; palettes must have at least as many
		// entries as the adapter has pages.
		if (viewPager != null && viewPager.getAdapter() != null) {
			removeAllViews();
			titleViews.clear();
			for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
				TextView titleView = new PaletteTitleView(context);
				titleView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				titleView.setTypeface(ResourcesCompat.getFont(context, R.font.ubuntu_light));
				titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
				titleView.setText(palettes.get(i).getName());
				titleView.setTag(i);
				titleView.setOnClickListener(tabClickListener);
				titleViews.add(titleView);
				addView(titleView);
			}
		}
	}

	public void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
		this.viewPager.addOnPageChangeListener(this);
	}

	@Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
		int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(measuredWidth, measuredHeight);
		// Padding of a third on each side, with one third-width title per child, centres the
		// current title: at width 900 each title is 300 wide and the first starts at 300.
		setPadding(measuredWidth / 3, 0, measuredWidth / 3, 0);

		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(measuredWidth / 3, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
		}
	}

	@Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		applyPageOffset(position, positionOffset);
	}

	@Override public void onPageSelected(int position) {
		applyPageOffset(position, 0f);
	}

	@Override public void onPageScrollStateChanged(int state) {}

	private void applyPageOffset(int position, float offset) {
		// Integer division happens before the multiply: width 1000 gives 333 per page, so position
		// 1 with offset 0.5 scrolls to 499.
		scrollTo((int) (measuredWidth /3 * (position + offset)), 0);
		// The current title shrinks from 1.0 toward 0.75 as the next one grows from 0.75, so at
		// offset 0.5 both are 0.875; the previous title is held at 0.75. The bounds checks skip
		// neighbours past either end.
		titleViews.get(position).setScaleX(1f - offset * .25f);
		titleViews.get(position).setScaleY(1f - offset * .25f);
		if (position != 0) {
			titleViews.get(position - 1).setScaleX(.75f);
			titleViews.get(position - 1).setScaleY(.75f);
		}
		if (position != titleViews.size() - 1) {
			titleViews.get(position + 1).setScaleX(.75f + offset * .25f);
			titleViews.get(position + 1).setScaleY(.75f + offset * .25f);
		}
	}

}
