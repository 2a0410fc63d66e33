package com.torvivex.client.manager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.torvivex.client.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Theme resources by name: taken from the applied downloaded theme (unpacked under
 * files/theme/NAME/) when it has them, else from the app's own resources. Its ThemeLoader keeps
 * the chosen theme and tells the registered views when it changes.
 */
public class ThemeResManager {
	private static final String PRE_FILE = "theme";
	private static final String KEY_TYPE = "theme_type";
	private static final String KEY_NAME = "theme_name";

	private static ThemeResManager instance = null;

	private Context mContext;
	private ThemeLoader mThemeLoader;

	private ThemeResManager(Context context) {
		// Keeps the application context, because the singleton outlives every activity.
		mContext = context.getApplicationContext();
		mThemeLoader = new ThemeLoader();
	}

	/**
	 * Synchronized so that two threads never create two instances.
	 */
	public static synchronized ThemeResManager getInstance(Context context) {
		if (instance == null) {
			instance = new ThemeResManager(context);
		}
		return instance;
	}

	public ThemeLoader getThemeLoader() {
		return mThemeLoader;
	}

	/**
	 * The colour called name: a "name=#AARRGGBB" line of the theme's colors.properties, else the
	 * app's color resource of that name.
	 */
	public int getColor(Context context, String name) {
		// The theme folder is looked up on every call, so a switch takes effect at the next
		// lookup.
		File themeDir = mThemeLoader.getThemeDir();
		if (themeDir != null) {
			File colorFile = new File(themeDir, "colors.properties");
			if (colorFile.exists()) {
				Properties colors = new Properties();
				InputStream in = null;
				try {
					in = new FileInputStream(colorFile);
					colors.load(in);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					FileUtil.ipStreamClose(in);
				}
				// A colour missing from the file falls back to the app's resource.
				String value = colors.getProperty(name);
				if (value != null) {
					// Color.parseColor throws on a malformed value, and that is not caught here.
					return Color.parseColor(value.trim());
				}
			}
		}
		int id = context.getResources().getIdentifier(name, "color", context.getPackageName());
		return context.getResources().getColor(id);
	}

	/**
	 * The drawable called name: the theme's drawable/name.png, else the app's drawable resource of
	 * that name.
	 */
	public Drawable getDrawable(Context context, String name) {
		File themeDir = mThemeLoader.getThemeDir();
		if (themeDir != null) {
			File png = new File(themeDir, "drawable" + File.separator + name + ".png");
			if (png.exists()) {
				// A png that won't decode also falls back to the resource.
				Bitmap bitmap = BitmapFactory.decodeFile(png.getAbsolutePath());
				if (bitmap != null) {
					return new BitmapDrawable(context.getResources(), bitmap);
				}
			}
		}
		int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
		return context.getResources().getDrawable(id);
	}

	/**
	 * Holds the applied theme (type 0 built in, 1 downloaded) and the views to tell on a switch.
	 */
	public class ThemeLoader {
		private int mType;
		private String mName;
		private List<ThemeSwitchListener> mListeners = new ArrayList<ThemeSwitchListener>();

		private ThemeLoader() {
			// With nothing saved, the type is 0 and the name null, which means the built-in theme.
			mType = SharedPreManager.getIntData(mContext, PRE_FILE, KEY_TYPE);
			mName = SharedPreManager.getData(mContext, PRE_FILE, KEY_NAME);
		}

		public void addThemeSwitchListener(ThemeSwitchListener listener) {
			// Adding the same listener twice has no effect.
			if (!mListeners.contains(listener)) {
				mListeners.add(listener);
			}
		}

		public void removeThemeSwitchListener(ThemeSwitchListener listener) {
			mListeners.remove(listener);
		}

		/**
		 * The applied theme's name; the package name when the built-in theme is in use.
		 */
		public String getThemeName() {
			if (mName == null) {
				return mContext.getPackageName();
			}
			return mName;
		}

		/**
		 * Saves the choice, so it holds after a restart, then lets every listener re-theme itself.
		 */
		public void switchTheme(Activity activity, int type, String name) {
			mType = type;
			mName = name;
			// Written to the same file and keys the constructor reads, so the choice is restored
			// at the next start.
			SharedPreManager.setData(activity, PRE_FILE, KEY_TYPE, type);
			SharedPreManager.setData(activity, PRE_FILE, KEY_NAME, name);
			// An index loop rather than an iterator, so a listener that changes the list here
			// doesn't throw ConcurrentModificationException.
			for (int i = 0; i < mListeners.size(); i++) {
				mListeners.get(i).switchTheme();
			}
		}

		/**
		 * The unpacked folder of the applied downloaded theme, or null for the built-in theme.
		 */
		private File getThemeDir() {
			// A downloaded theme with no saved name is treated as built-in.
			if (mType != 1 || mName == null) {
				return null;
			}
			// E.g. the name "blue" gives files/theme/blue.
			return new File(mContext.getFilesDir(), "theme" + File.separator + mName);
		}
	}

	public interface ThemeSwitchListener {
		void switchTheme();
	}
}
