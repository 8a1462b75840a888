/*
 * Robolectric tests that check the packaged app's resources against the expected setup. They cover
 * the launcher entry and its themes, attributes read out of those themes, the adaptive icon, the
 * dev-server settings, a bundled image and font, and that every generated R field maps back to its
 * own resource name. All tests read through the same application Context and Resources, and the
 * theme tests share the resolve helper.
 */
package com.dalmetia.app;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
  private final Context context = RuntimeEnvironment.getApplication();
  private final Resources res = context.getResources();

  /**
   * Builds a fresh theme from one style and reads one attribute without following references.
   * value.data therefore holds the referenced resource id, such as R.color.colorPrimary, rather
   * than the final colour. A boolean attribute set to false reads as 0, and an attribute the style
   * lacks also leaves data at 0.
   */
  private int resolve(int style, int attr) {
    Resources.Theme theme = res.newTheme();
    theme.applyStyle(style, true);
    TypedValue value = new TypedValue();
    theme.resolveAttribute(attr, value, false);
    return value.data;
  }

  @Test
  public void launcherStartsMainActivityInAppTheme() {
    Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    ActivityInfo info = context.getPackageManager().resolveActivity(launch, 0).activityInfo;
    assertEquals(MainActivity.class.getName(), info.name);
    // The manifest declares the splash theme for the launcher activity, while the activity itself
    // switches to AppTheme.
    assertEquals(R.style.Theme_App_SplashScreen, info.getThemeResource());
    assertEquals("Dalmetia", info.loadLabel(context.getPackageManager()).toString());
    MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    // setup() runs onCreate, so this is the theme set by setTheme, not the manifest's.
    assertEquals(R.style.AppTheme, activity.getThemeResId());
  }

  @Test
  public void appThemeIsLightWithReactNativeTextFields() {
    assertEquals(R.color.colorPrimary, resolve(R.style.AppTheme, android.R.attr.colorPrimary));
    assertEquals(R.drawable.rn_edit_text_material, resolve(R.style.AppTheme, android.R.attr.editTextBackground));
    assertEquals(0, resolve(R.style.AppTheme, android.R.attr.windowActionBar));
    assertEquals("light", res.getString(R.string.expo_system_ui_user_interface_style));
  }

  @Test
  public void splashThemeShowsLogoOnBackground() {
    assertEquals(R.color.splashscreen_background, resolve(R.style.Theme_App_SplashScreen, android.R.attr.windowSplashScreenBackground));
    assertEquals(R.drawable.splashscreen_logo, resolve(R.style.Theme_App_SplashScreen, android.R.attr.windowSplashScreenAnimatedIcon));
    assertEquals("contain", res.getString(R.string.expo_splash_screen_resize_mode));
  }

  @Test
  public void launcherIconIsForegroundOnIconBackground() {
    AdaptiveIconDrawable icon = (AdaptiveIconDrawable) context.getApplicationInfo().loadIcon(context.getPackageManager());
    // The cast assumes the icon's background layer is a plain colour.
    assertEquals(res.getColor(R.color.iconBackground, null), ((ColorDrawable) icon.getBackground()).getColor());
  }

  @Test
  public void devServerIsOnThisMachine() {
    assertEquals(8081, res.getInteger(R.integer.react_native_dev_server_port));
    assertEquals("localhost", res.getString(R.string.react_native_dev_server_ip));
  }

  @Test
  public void bundledImageDecodesAtItsSize() {
    assertEquals(48, BitmapFactory.decodeResource(res, R.drawable.node_modules_exporouter_assets_arrow_down).getWidth());
  }

  @Test
  public void bundledFontIsTrueType() throws Exception {
    int id = R.raw.node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_ionicons;
    // DataInputStream reads big-endian, and a TrueType file starts with the sfnt version tag
    // 0x00010000.
    assertEquals(0x10000, new DataInputStream(res.openRawResource(id)).readInt());
  }

  @Test
  public void everyFieldOfRResolvesToItsResource() throws Exception {
    for (Class<?> type : R.class.getDeclaredClasses()) {
      for (Field field : type.getFields()) {
        // Style names use dots, but their R fields use underscores, so Theme_App_SplashScreen is
        // looked up as Theme.App.SplashScreen. Every other type keeps the field name unchanged.
        String name = type.getSimpleName().equals("style") ? field.getName().replace('_', '.') : field.getName();
        // getResourceName returns "package:type/entry", so each id must map back to the field that
        // holds it.
        assertEquals("com.dalmetia.app:" + type.getSimpleName() + "/" + name, res.getResourceName(field.getInt(null)));
      }
    }
  }
}
