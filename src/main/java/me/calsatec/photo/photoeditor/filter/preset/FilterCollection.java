/*
 * Builds the list of filter entries for one numbered group. The constructor picks that group's
 * hard-coded filter types, and for each one createItem makes a FilterItem holding the type, a
 * short display label and the source bitmap. Callers then read the entries through getCount and
 * getItem. Each FilterItem renders its own preview icon by handing its type and bitmap to
 * FilterIconHelper, either blocking or through a callback. Every item of one collection shares the
 * same source Bitmap reference, and the list does not change after the constructor returns.
 */
package me.calsatec.photo.photoeditor.filter.preset;

import android.content.Context;
import android.graphics.Bitmap;

import com.me.calsatec.photo.lib_omoshiroi.filter.core.BitmapFilter;
import com.me.calsatec.photo.lib_omoshiroi.processor.ResultCallback;
import com.me.calsatec.photo.lib_omoshiroi.utils.GlTrace;
import com.me.calsatec.photo.lib_omoshiroi.utils.FilterIconHelper;

import java.util.ArrayList;
import java.util.List;

import me.calsatec.photo.photoeditor.util.Logger;

/**
 * 这个类用于封装一组FilterItem
 */
public class FilterCollection {
	/**
	 * Equals the number of group ids below (0 through 10). FilterPresets loops i from 0 to
	 * GROUP_COUNT - 1 and also indexes groupNames with i, so a new group needs this count raised
	 * and a name added there.
	 */
	public static final int GROUP_COUNT = 11; 
	public static final int GROUP_BASIC = 0;
	public static final int GROUP_PORTRAIT = 1;
	public static final int GROUP_BLUR = 2;
	public static final int GROUP_EDGE = 3;
	public static final int GROUP_KEVIN = 4;
	public static final int GROUP_SUTRO = 5;
	public static final int GROUP_PAST = 6;
	public static final int GROUP_VIVID = 7;
	public static final int GROUP_SUNRISE = 8;
	public static final int GROUP_CALM = 9;
	public static final int GROUP_PIXAR = 10;
	
	private Context context;
	private int groupId;
    /**
     * Filled only in the constructor, and it stays empty when groupId matches none of the GROUP_
     * constants.
     */
    private List<FilterItem> items = new ArrayList<FilterItem>();

	/**
	 * groupId selects one of the blocks below, and because the constants are distinct at most one
	 * block runs. Any other value, e.g. 11 or -1, adds nothing. The order of the add calls is the
	 * order getItem indexes, e.g. getItem(0) for GROUP_BASIC is the NONE entry.
	 */
	public FilterCollection(Context context, int groupId, Bitmap src) {
		this.context = context;
		this.groupId = groupId;

		// Diagnostic only: it logs how many BitmapFilter constants exist and has no effect on
		// which ones are added.
		Logger.log("size1122", "len=" + BitmapFilter.values().length);
		if (groupId == GROUP_BASIC) {
			// Clearing first keeps the list to this group's entries; the same step opens every
			// block below.
			items.clear();
			// The unfiltered NONE entry comes first in the basic group.
			items.add(createItem(BitmapFilter.NONE, "None", src));
			items.add(createItem(BitmapFilter.BLUEORANGE_FILTER, "BlueO", src));
			items.add(createItem(BitmapFilter.INVERT_COLOR, "Invert", src));
			items.add(createItem(BitmapFilter.GREEN_HOUSE_FILTER, "House", src));
			items.add(createItem(BitmapFilter.COOL, "Cool", src));
			items.add(createItem(BitmapFilter.BRIGHTNESS_FILTER, "Bright", src));

			items.add(createItem(BitmapFilter.CRAYON, "Crayon", src));
			items.add(createItem(BitmapFilter.SKETCH, "Sketch", src));
			items.add(createItem(BitmapFilter.CROSSHATCH_FILTER, "Cross", src));
			items.add(createItem(BitmapFilter.MONEY_FILTER, "Money", src));
			
		}
		
		if (groupId == GROUP_PORTRAIT) {
			items.clear();
			items.add(createItem(BitmapFilter.ROSY, "Rosy", src));			
			items.add(createItem(BitmapFilter.BEAUTIFY_A, "BeauA", src));			
			items.add(createItem(BitmapFilter.BEAUTIFY_FU_B, "BeauFuB", src));			
			items.add(createItem(BitmapFilter.BEAUTIFY_FU_C, "BeauFuC", src));			
			items.add(createItem(BitmapFilter.BEAUTIFY_FU_D, "BeauFuD", src));			
			items.add(createItem(BitmapFilter.BEAUTIFY_FU_E, "BeauFuE", src));			
			items.add(createItem(BitmapFilter.BEAUTIFY_FU_F, "BeauFuF", src));			

			items.add(createItem(BitmapFilter.NATURE, "Nature", src));
			items.add(createItem(BitmapFilter.FRESH, "Fresh", src));
			items.add(createItem(BitmapFilter.GRASS, "Grass", src));			
		}

		if (groupId == GROUP_VIVID) {
			items.clear();
			items.add(createItem(BitmapFilter.VIVID, "Vivid", src));
			items.add(createItem(BitmapFilter.CLEAN, "Clean", src));
			items.add(createItem(BitmapFilter.SWEETY, "Sweety", src));
			items.add(createItem(BitmapFilter.WALDEN, "Walden", src));
			items.add(createItem(BitmapFilter.LOLITA, "Lolita", src));

			items.add(createItem(BitmapFilter.BRANNAN, "Brannan", src));
			items.add(createItem(BitmapFilter.CRISP, "Crisp", src));
			items.add(createItem(BitmapFilter.VALENCIA, "Valencia", src));
			items.add(createItem(BitmapFilter.FUORIGIN, "Fuorigin", src));
			items.add(createItem(BitmapFilter.ANTIQUE, "Antique", src));
		}

		if (groupId == GROUP_SUTRO) {
			items.clear();
			items.add(createItem(BitmapFilter.SUTRO, "Sutro", src));
			items.add(createItem(BitmapFilter.VIGNETTE_FILTER, "Vignette", src));
			items.add(createItem(BitmapFilter.REMINISCENCE_FILTER, "Scence",src));
			items.add(createItem(BitmapFilter.ROCOCO, "Rococo", src));
			items.add(createItem(BitmapFilter.AMARO, "Amaro", src));

			items.add(createItem(BitmapFilter.BROOKLYN, "Brooklyn", src));
			items.add(createItem(BitmapFilter.HUDSON, "Hudson", src));
			items.add(createItem(BitmapFilter.LOMO, "Lomo", src));
			items.add(createItem(BitmapFilter.RISE, "Rise", src));
			items.add(createItem(BitmapFilter.SIERRA, "Sierra", src));
		}
		
		if (groupId == GROUP_SUNRISE) {
			items.clear();
			items.add(createItem(BitmapFilter.SUNRISE, "Sunrise", src));
			items.add(createItem(BitmapFilter.SUNSET2, "Sunset2", src));
			items.add(createItem(BitmapFilter.SUNSET, "Sunset", src));
			items.add(createItem(BitmapFilter.SWEETS, "Sweets", src));
			items.add(createItem(BitmapFilter.TENDER, "Tender", src));
			
			items.add(createItem(BitmapFilter.VALENCIA2, "Valencia2", src));
			items.add(createItem(BitmapFilter.CORAL, "Coral", src));
			items.add(createItem(BitmapFilter.PINK, "Pink", src));
			items.add(createItem(BitmapFilter.EMERALD, "Emerald", src));
			items.add(createItem(BitmapFilter.EVERGREEN, "EGreen", src));
		}
		
		if (groupId == GROUP_PAST) {
			items.clear();
			items.add(createItem(BitmapFilter.PAST_TIME_FILTER, "Past", src));
			items.add(createItem(BitmapFilter.BLACK_WHITE_FILTER, "BW", src));
			items.add(createItem(BitmapFilter.N1977, "N1977", src));
			items.add(createItem(BitmapFilter.MOON_LIGHT_FILTER, "Moon", src));
			items.add(createItem(BitmapFilter.PRINTING_FILTER, "Print", src));
			
			items.add(createItem(BitmapFilter.MULTIPLY_FILTER, "Muti", src));
			items.add(createItem(BitmapFilter.SHIFT_COLOR_FILTER, "Shift", src));
			items.add(createItem(BitmapFilter.GRAY_SCALE, "GrayScale", src));
			items.add(createItem(BitmapFilter.URBAN, "Urban", src));
			// BEACH is listed again under GROUP_CALM. Each collection makes its own FilterItem for
			// it, so one type can appear in two groups.
			items.add(createItem(BitmapFilter.BEACH, "Beach", src));
		}
		
		if (groupId == GROUP_KEVIN) {
			items.clear();
			items.add(createItem(BitmapFilter.KEVIN, "Kevin", src));
			items.add(createItem(BitmapFilter.TOY_FILTER, "Toy", src));
			items.add(createItem(BitmapFilter.BLACK_CAT, "BlackCat", src));
			items.add(createItem(BitmapFilter.EARLY_BIRD, "Ebird", src));
			items.add(createItem(BitmapFilter.HEFE, "Hefe", src));
			
			items.add(createItem(BitmapFilter.TOASTER, "Toaster", src));
			items.add(createItem(BitmapFilter.WARM, "Warm", src));
			items.add(createItem(BitmapFilter.XPROII, "Xproii", src));
			items.add(createItem(BitmapFilter.FILL_LIGHT_FILTER, "Light", src));
			items.add(createItem(BitmapFilter.MX_PRO_FILTER, "MxPro", src));
		}

		if (groupId == GROUP_BLUR) {
			items.clear();
			items.add(createItem(BitmapFilter.FAST_BLUR_FILTER, "Blur",src));
			items.add(createItem(BitmapFilter.POLYGONIZATION_FILTER, "Polygon", src));
			items.add(createItem(BitmapFilter.CRACKED_FILTER, "Crack", src));
			items.add(createItem(BitmapFilter.ASCII_ART_FILTER, "Ascii", src));
			items.add(createItem(BitmapFilter.LICHTENSTEINESQUE_FILTER, "Stein", src));
			
			items.add(createItem(BitmapFilter.REFRACTION_FILTER, "Refract",src));
			items.add(createItem(BitmapFilter.TRIANGLES_MOSAIC_FILTER, "Mosaic", src));
			items.add(createItem(BitmapFilter.NOISE_WARP_FILTER, "Warp", src));
			items.add(createItem(BitmapFilter.MAPPING_FILTER, "Map", src));
			items.add(createItem(BitmapFilter.TILE_MOSAIC_FILTER, "Tile", src));

			// This extra entry gives the blur group 11 items, one more than most groups.
			items.add(createItem(BitmapFilter.LEGOFIED_FILTER, "Lego",src));
		}
		
		if (groupId == GROUP_CALM) {
			items.clear();
			items.add(createItem(BitmapFilter.CALM, "Calm", src));
			items.add(createItem(BitmapFilter.INKWELL, "Inkwell", src));
			items.add(createItem(BitmapFilter.FREUD, "Freud", src));
			items.add(createItem(BitmapFilter.HEALTHY, "Healthy", src));
			items.add(createItem(BitmapFilter.VINTAGE, "Vintage", src));
			
			items.add(createItem(BitmapFilter.SAKURA, "Sakura", src));
			items.add(createItem(BitmapFilter.MX_LOMO_FILTER, "MXLomo", src));
			items.add(createItem(BitmapFilter.BEACH, "Beach", src));
			items.add(createItem(BitmapFilter.NASHVILLE, "Ville", src));
			items.add(createItem(BitmapFilter.NOSTALGIA, "Nostal", src));
		}
		
		if (groupId == GROUP_EDGE) {
			items.clear();
			items.add(createItem(BitmapFilter.EDGE_DETECTION_FILTER, "Edge",src));
			items.add(createItem(BitmapFilter.PIXELIZE_FILTER, "Pixel", src));
			items.add(createItem(BitmapFilter.EM_INTERFERENCE_FILTER, "Ference", src));
			items.add(createItem(BitmapFilter.CHROMATIC_ABERRATION_FILTER, "Chrom", src));
			items.add(createItem(BitmapFilter.BASICDEFORM_FILTER, "Deform", src));
			
			items.add(createItem(BitmapFilter.CONTRAST_FILTER, "Contrast", src));
			items.add(createItem(BitmapFilter.BRA_SIZE_TEST_LEFT, "BraLeft", src));
			items.add(createItem(BitmapFilter.BRA_SIZE_TEST_RIGHT, "BraRight", src));
			items.add(createItem(BitmapFilter.SPHERE_REFLECTOR, "Sphere", src));
			items.add(createItem(BitmapFilter.MX_FACE_BEAUTY_FILTER, "MxFace", src));
		}
		
		// Only 8 entries here, so callers must size loops by getCount rather than assume ten.
		if (groupId == GROUP_PIXAR) {
			items.clear();
			items.add(createItem(BitmapFilter.PIXAR, "Pixar", src));
			items.add(createItem(BitmapFilter.FAIRY_TALE, "Fairy", src));
			items.add(createItem(BitmapFilter.LATTE, "Latte", src));
			items.add(createItem(BitmapFilter.ROMANCE, "Romance", src));
			items.add(createItem(BitmapFilter.SKIN_WHITEN, "Whiten", src));

			items.add(createItem(BitmapFilter.WHITE_CAT, "WhiteCat", src));
			items.add(createItem(BitmapFilter.WALDEN2, "Walden2", src));
			items.add(createItem(BitmapFilter.SUNNY_FILTER, "Sunny", src));
		}
	}

	/**
	 * name is a hand-chosen display label, not taken from the enum, e.g. "Scence" for
	 * REMINISCENCE_FILTER. src is stored by assignment, so every item in the collection refers to
	 * the same Bitmap object.
	 */
	private FilterItem createItem(BitmapFilter type, String name, Bitmap src) {
		FilterItem item = new FilterItem();
		item.setType(type);
		item.setName(name);
		item.setBitmap(src);
		return item;
	}
	
    /**
     * Non-static inner class, so each instance is tied to an enclosing FilterCollection, and
     * createItem is where entries are made. All fields stay null until the setters run.
     */
    public class FilterItem {
		private BitmapFilter type;
		private Bitmap bitmap;
		private String name;
		
        public Bitmap getBitmap() {
            return bitmap;
        }
        
        public String getName() {
    		return name;
    	}

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public BitmapFilter getType() {
            return type;
        }

        public void setType(BitmapFilter type) {
            this.type = type;
        }
        
        public void setName(String name) {
    		this.name = name;
    	}

        /**
         * type must already be set, because type.name() is read for the log line before anything
         * else. The icon itself is produced by FilterIconHelper from the type and source bitmap
         * and is delivered through callback.
         */
        public void loadIconAsync(Context context, ResultCallback callback) {
            Logger.log(GlTrace.TAG,"getAsyncIconBitmap: filterType="+type.name() + "_src=" + bitmap + "_wbAsyncPostIconListener="+callback);
			FilterIconHelper.loadIconAsync(context, type, bitmap, callback);
        }

        /**
         * Blocking counterpart of loadIconAsync: it returns the icon from FilterIconHelper
         * directly to the caller.
         */
        public Bitmap loadIcon(Context context) {
            return FilterIconHelper.loadIcon(context, type, bitmap);
        }
    }
    
    /**
     * Number of entries built for this group: 10 for most groups, 11 for GROUP_BLUR, 8 for
     * GROUP_PIXAR and 0 for an unknown id.
     */
    public int getCount() {
        return items.size();
    }
    
    /**
     * index must lie in 0..getCount()-1, otherwise List.get throws IndexOutOfBoundsException, e.g.
     * getItem(8) on the Pixar group.
     */
    public FilterItem getItem(int index) {
        return items.get(index);
    }
}
