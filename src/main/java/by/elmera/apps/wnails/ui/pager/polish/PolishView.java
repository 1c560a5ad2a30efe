/*
 * Shows one polish as a card that slides sideways between a compact preview and a details state by
 * scrolling its inner container. After the first layout with real sizes, measureLayout derives the
 * scroll range and the card starts in the preview position. Every scroll change then calls
 * updateParallax, which maps the scroll position to the bottle's scale and position, the
 * background's height and the preview price's transparency. PolishTouchListener drives the slides
 * and drag scrolling, setPolish fills in the data, and setPalette picks the buy badge.
 */
package by.elmera.apps.wnails.ui.pager.polish;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import by.elmera.apps.wnails.R;
import by.elmera.apps.wnails.analytics.ContentType;
import by.elmera.apps.wnails.analytics.Screen;
import by.elmera.apps.wnails.analytics.AnalyticsTracker;
import by.elmera.apps.wnails.util.BitmapUtils;
import by.elmera.apps.wnails.util.AppLinks;
import by.elmera.apps.wnails.image.PalettesStorage;
import by.elmera.apps.wnails.image.model.Polish;

/**
 * Для вкладки с лаком
 */
public class PolishView extends FrameLayout {

    @BindView(R.id.container)
    View container;
    @BindView(R.id.background)
    View background;
    @BindView(R.id.image)
    ImageView image;
    @BindView(R.id.brand)
    TextView brand;
    @BindView(R.id.name)
    TextView name;
    @BindView(R.id.price)
    TextView price;
    @BindView(R.id.price_preview)
    TextView pricePreview;
    @BindView(R.id.buy)
    ImageView buy;

    /**
     * Bottle's Y before any parallax offset, read in measureLayout before the first scroll so
     * updateParallax can add offsets to it.
     */
    private float imageStartY; //позиция по Y с которой начинается анимация
    /**
     * 8 dp converted to pixels, used as the unit for the scroll range, the preview width and the
     * bottle's offsets.
     */
    private float dpStep; //шаг в dp
    /**
     * Size of the scroll range: scrollX runs from -maxScroll in preview to 0 in details.
     */
    private float maxScroll;
    private float containerWidth;
    private float containerHeight;
    private Polish polish;

    private final AnalyticsTracker tracker = AnalyticsTracker.getInstance();

    //region Constructors

    public PolishView(@NonNull Context context) {
        this(context, null);
    }

    public PolishView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PolishView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    //endregion

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.dialog_polish, this);
        ButterKnife.bind(this);


        //For scroll listeners
        container.setOnTouchListener(new PolishTouchListener(getContext(), this));
        ViewTreeObserver viewTreeObserver = container.getViewTreeObserver();
        viewTreeObserver.addOnScrollChangedListener(this::updateParallax);
        //for measure operations
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Sizes are zero until a layout pass has run. Waiting for a positive width, then
                // removing the listener, makes measurement and the first slide happen once.
                if (background.getMeasuredWidth() > 0) {
                    background.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    //смотрим размеры и позиции вью
                    measureLayout();
                    slideToPreview();
                }
            }
        });
    }

    /**
     * Needs measured sizes, so it runs only from the layout listener. It sets every field
     * updateParallax reads, then scrolls to the preview offset, which fires updateParallax through
     * the scroll listener.
     */
    private void measureLayout() {
        //получаем размеры невидимой части и изображения
        containerWidth = container.getMeasuredWidth();
        containerHeight = container.getMeasuredHeight();
        // With a 360-px container, a 16-px step and a 200-px bottle, maxScroll is 360 - 64 - 50 =
        // 246 and the preview column is 114 px wide.
        float imageWidth = image.getWidth();

        //определяем шаг анимации
        dpStep = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());

        //смещение задника
        background.setPivotY(background.getMeasuredHeight());

        //при максимальном сдвиге видны только четыре шага отступа и четверть ширины бутылки
        maxScroll = containerWidth - dpStep * 4 - imageWidth * 0.25f;

        // A pivot at the bottom-left keeps that corner of the bottle in place while updateParallax
        // scales it.
        image.setPivotY(image.getMeasuredHeight());
        image.setPivotX(0);

        //инициализируем начальную позицию бутылки
        imageStartY = image.getY();

        //округляем ширину для привью и прижимаем к нижнему колонтитулу
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                (int) (dpStep * 4 + imageWidth * 0.25f), pricePreview.getMeasuredHeight());
        // Only the bottom-to-bottom constraint is carried over into the new params.
        params.bottomToBottom = ((ConstraintLayout.LayoutParams) pricePreview.getLayoutParams()).bottomToBottom;
        pricePreview.setLayoutParams(params);

        //смещаем экран на максимальное значение
        container.setScrollX((int) -maxScroll);
    }

    /**
     * Трючки с анимацией и продублированнием представления лака в двух размерах
     */
    private void updateParallax() {
        // k is the share of the way to preview: 0 at scrollX 0 and 1 at -maxScroll; scrollX -123
        // with maxScroll 246 gives 0.5.
        int scrollX = container.getScrollX();
        float k = -scrollX / maxScroll;

        // Scale goes linearly from 1.2 at k 0 to 0.25 at k 1; at k 0.5 it is 0.725.
        image.setScaleX(0.25f + (1.2f - 0.25f) * (1 - k));
        image.setScaleY(0.25f + (1.2f - 0.25f) * (1 - k));
        // As it shrinks toward preview, the bottle moves right by up to three steps and down by up
        // to one.
        image.setX(dpStep * k * 3);
        image.setY(imageStartY + dpStep * k);

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) background.getLayoutParams();
        // The top of the background moves down and its height shrinks by the same 0.7 *
        // containerHeight * k, so its bottom edge stays put; at k 1 only the lower 30% is left.
        params.height = (int) (containerHeight - containerHeight * k * 0.7f);
        background.setLayoutParams(params);
        background.setY(containerHeight * k * 0.7f);

        //ставим alpha для pricePreview
        int textAlpha = (int) ((k * 2 - 1) * 255);
        if (textAlpha < 0) { //если ниже нуля - значит меньше 0.5
            textAlpha = 0;
        }
        // Above k 0.5 the alpha rises linearly: k 0.75 gives 127 and k 1 gives 255. withAlpha
        // applies it to every state color of the list.
        pricePreview.setTextColor(pricePreview.getTextColors().withAlpha(textAlpha));
    }

    //region Bindings

    /**
     * Инициализируем данными о конкретном лаке
     */
    public void setPolish(Polish polish) {
        // Kept for slideToDetails and buy, which read it, so both need setPolish to have run.
        this.polish = polish;
        image.setImageBitmap(BitmapUtils.loadBitmapFromAssets(getResources().getAssets(), polish.getImagePath()));
        price.setText(polish.getPrice());
        pricePreview.setText(polish.getPrice());
        brand.setText(polish.getBrand());
        name.setText(polish.getName());

        // Repeats the bottom-left pivot from measureLayout for the new bitmap, using the height
        // from the last measure pass.
        image.setPivotY(image.getMeasuredHeight());
        image.setPivotX(0);
    }

    public void setPalette(PalettesStorage.PaletteSet set) {
        // Only AMAZON and ALI are handled; any other value throws IllegalStateException.
        switch (set) {
            case AMAZON:
                buy.setImageResource(R.drawable.img_amazon);
                break;
            case ALI:
                buy.setImageResource(R.drawable.img_ali);
                break;
            default:
                throw new IllegalStateException("unknown type");
        }
    }

    //endregion

    //region Scroll methods

    public void slideToPreview() {
        // -maxScroll is the preview end; before measurement maxScroll is 0, so this targets 0.
        animateScrollTo((int) -maxScroll);
    }

    public void slideToDetails() {
        // Every slide to details logs a card view and reads polish fields.
        tracker.logPolishCard(
                polish.getName(), polish.getBrand(), polish.getImagePath(), 0, ContentType.PHOTO, Screen.PHOTO
        );
        animateScrollTo(0);
    }

    private void animateScrollTo(int scrollXTo) {
        // Animates the container's scrollX through its setter over 100 ms; each frame fires the
        // scroll listener and so updateParallax.
        ObjectAnimator animator = ObjectAnimator.ofInt(container, "scrollX", scrollXTo);
        AnimatorSet set = new AnimatorSet();
        set.setDuration(100);
        set.play(animator);
        set.start();
    }

    public void scrollByDelta(int delta) {
        int currentX = container.getScrollX();
        //сдвигаем, только если новая позиция остается в пределах от -maxScroll до 0
        if ((currentX + delta > 0) || (currentX + delta < -maxScroll)) {
            // With maxScroll 246 and scrollX -240, a delta of -10 would reach -250, so the whole
            // move is dropped rather than clamped.
            return;
        }
        container.scrollBy(delta, container.getScrollY());
    }

    void toggleSlide() {
        // The threshold is a fixed 200 pixels, not a share of maxScroll: scrollX -150 slides to
        // preview and -210 slides to details.
        if (container.getScrollX() > -200) {
            slideToPreview();
        } else {
            slideToDetails();
        }
    }

    //endregion

    //region getters

    public int getVisibleX() {
        // Left edge of the visible content: 0 in details and maxScroll in preview.
        // PolishTouchListener treats touches left of it as outside.
        return -container.getScrollX();
    }

    public int getVisibleY() {
        // Top of the background within the container, since the background keeps its bottom at
        // containerHeight. Touches above it count as outside.
        return (int) containerHeight - background.getHeight();
    }

    //endregion

    @OnClick
    void buy() {
        // Logs the purchase and then opens the polish's buy link, so it needs setPolish to have
        // run.
        tracker.logPolishBuy(polish.getName(), polish.getBrand(), polish.getImagePath(), 0, ContentType.PHOTO, Screen.PHOTO);
        AppLinks.openLink(getContext(), polish.getBuyLink());
    }

}
