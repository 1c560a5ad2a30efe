/*
 * Lets a palette screen read the current Palette and report a chosen color.
 */
package by.elmera.apps.wnails.ui.pager;

import by.elmera.apps.wnails.image.model.ColorData;
import by.elmera.apps.wnails.image.model.Palette;

public interface PaletteCallback
{
	Palette getPalette();

	void selectColor( ColorData colorData );
}
