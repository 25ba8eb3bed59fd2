package com.nortario.apps.mm;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.entertainment.nortario.apps.mm.R;
import com.renreno.FavoritesFragment;
import com.xgame.skymob.SkyNew;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import mm.animation.AnimationManager;
import math.base.ExpressionParser;
import math.base.Language;
import math.base.Messages;
import math.base.WorksheetFragment;
import mm.component.DifferentialView;
import mm.component.ExpressionView;
import mm.component.FontSize;
import app.schedule.Priority;

/**
 * MainActivity for the MM program.
 */
public class MainActivity extends ActionBarActivity implements OnDrawerItemClickListener {
    /**
     * Navigation drawer fragment.
     */
    private NavigationDrawerFragment drawerFragment;
    /**
     * Application context.
     */
    private static Context appContext;
    /**
     * Shared in-memory map.
     */
    static HashMap cache=new HashMap();
    /**
     * The app toolbar
     */
    private Toolbar toolbar;

    /**
     * Converts density pixels to actual pixels, depending on OS.
     * @param dp
     * @param context
     * @return
     */
    public static int dpToPx(float dp, Context context){
        // Scales by densityDpi/160 and truncates toward zero. For example, 16 dp at 480 dpi gives
        // 48 px, and 10.5 dp at 240 dpi gives 15.75, which becomes 15.
        return (int) (dp * (context.getResources().getDisplayMetrics().densityDpi / 160f));
    }

    /**
     * Converts actual pixels to density pixels, depending on OS.
     * @param px
     * @return
     */
    public static float pxToDp(float px){
        // Reads appContext, which is null until onCreate has run, so calling this earlier throws a
        // NullPointerException.
        return px / getAppContext().getResources().getDisplayMetrics().density;

    }

    /**
     * Captures an app view and returns a<b>Bitmap</b>
     * @param view
     * @return
     */
    public static Bitmap captureView(View view) {
            // The view must already be laid out. A zero width or height makes createBitmap throw.
            Bitmap bitmap =
                    Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                            Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);
            return bitmap;
    }

    /**
     * Replaces the fragment in the container, unless a fragment of the same class is already
     * shown. A <b>transit</b> of -1 is taken as 13; with 11 the swap is posted with a delay.
     * @param fragment
     * @param activity
     * @param transit
     */
    public static void switchFragment(Fragment fragment, Activity activity, int transit){
        // -1 is mapped to 13. Apart from that, transit is only used to pick the delayed path; the
        // immediate transaction below ignores it.
        if(transit==-1){
            transit = 13;

        }
        FragmentManager fragmentManager = activity.getFragmentManager();
        Fragment currentF = fragmentManager.findFragmentById(R.id.container);
        if(currentF!=null){
            // Fragments are compared by simple class name. Two different classes with the same
            // simple name in different packages count as the same, so the new one is dropped.
            boolean t = currentF.getClass().getSimpleName().equals(fragment.getClass().getSimpleName());
            if(t){
                return;
            }
        }
        if(currentF!=null && transit==11){
            // This Handler binds to the calling thread's Looper, so the method must be called from
            // a thread that has one, such as the main thread.
            Handler handler = new Handler();
            // The delayed swap only happens when a fragment is already shown. With an empty
            // container, 11 falls through to the immediate replace.
            handler.postDelayed(new FragmentSwapRunnable(fragmentManager, activity, currentF, fragment, transit), 300);
        }else{
            // Every swap, including the first one into an empty container, adds a back stack
            // entry. onBackPressed depends on this count. commitAllowingStateLoss lets this run
            // after state is saved, but the change can then be lost on restore.
            fragmentManager.beginTransaction().addToBackStack("tag").replace(R.id.container, fragment).commitAllowingStateLoss();

        }


    }

    /**
     * Rates an app by opening the marketplace.
     * @param context
     */
    public static void rateApp(Context context){
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // NEW_TASK lets a non-Activity context start the market intent.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            // Reached when no app on the device handles market: URIs.
            ExpressionParser.showError(context, Messages.getMessage("Couldn't launch the market"), context.getResources().getColor(R.color.myPrimaryColor));

        }
    }

    /**
     * Shows a message; does nothing at present.
     * @param context
     * @param text
     */
    public static void showMessage(Context context, String text){
    }

    /**
     * Logs an event, using the keyboard usage counters as value.
     * @param context
     * @param gCategory
     * @param gAction
     * @param gLabel
     */
    public static void logEvent(Context context, String gCategory, String gAction, String gLabel){
        // The logged value is the sum of the graph and solve counters, not a time.
        long time = KeyboardFragment.getGraphCounter(context)+KeyboardFragment.getSolveCounter(context);
        logTimedEvent(context, gCategory, gAction, gLabel, time);
    }

    /**
     * Logs an event with a value; does nothing at present.
     * @param context
     * @param gCategory
     * @param gAction
     * @param gLabel
     * @param time
     */
    public static void logTimedEvent(Context context, String gCategory, String gAction, String gLabel, long time){

    }

    /**
     * Sets menu titles.
     * @param menu
     */
    public static void setMenuTitles(Menu menu){
        menu.findItem(R.id.menu_camera).setTitle(Messages.getMessage("m_Camera"));
        menu.findItem(R.id.menu_ic_chart).setTitle(Messages.getMessage("m_Graph"));
        menu.findItem(R.id.menu_ic_add_function).setTitle(Messages.getMessage("m_Add_function"));
        menu.findItem(R.id.menu_ic_save).setTitle(Messages.getMessage("m_Save"));
        menu.findItem(R.id.menu_share).setTitle(Messages.getMessage("m_Share"));
        menu.findItem(R.id.menu_ic_grid).setTitle(Messages.getMessage("m_grid"));
        menu.findItem(R.id.menu_ic_add_to_favorites).setTitle(Messages.getMessage("m_add_fv"));
        menu.findItem(R.id.menu_settings).setTitle(Messages.getMessage("m_Settings"));
        menu.findItem(R.id.menu_send_feedback).setTitle(Messages.getMessage("m_Send_feedback"));
        menu.findItem(R.id.menu_help).setTitle(Messages.getMessage("m_Help"));
    }

    /**
     * Handles selected menu item and logs the action.
     * @param activity
     * @param item
     * @return
     */
    public static boolean handleMenuItem(Activity activity, MenuItem item){
        String label = "";
        // Items not matched here still fall through and are logged, with an empty label.
        switch(item.getItemId()){
            case R.id.menu_settings:
                Intent intent = new Intent(activity, Settings.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
                label = "Settings";
                break;
            case R.id.menu_help:
                intent = new Intent(activity, Help.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
                label = "Help";
                break;
            case R.id.menu_send_feedback:
                MainActivity.sendFeedback(activity, "");
                label = "Send Feedback";
                break;
            default:
                break;
        }
        logEvent(activity, activity.getResources().getString(R.string.clicks), activity.getResources().getString(R.string.action_bar)
                , label);
        // Always returns false, even for handled items, so the framework keeps dispatching the
        // selection.
        return false;
    }

    /**
     * Converts scaled pixels to actual pixels, depending on OS.
     * @param sp
     * @param context
     * @return
     */
    public static int spToPx(float sp, Context context) {
        // scaledDensity includes the user's font scale. For example, 14 sp at scaledDensity 3.0
        // gives 42 px.
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * Capitalize a text
     * @param s
     * @return
     */
    private static String capitalize(String s) {
        // Null or empty input gives "". Only the first character changes, so "acme" becomes
        // "Acme".
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * Send feedback activity, using a generic system Email bundle
     * @param context
     * @param description
     */
    public static void sendFeedback(Context context, String description) {
        String body = "";

        // description must not be null, or isEmpty throws. The leading blank lines leave room for
        // the user to type above the device details.
        if (!description.isEmpty()) {
            body = "\n\n" + description + "\n";
        } else {
            body = "\n\n";
        }
        body += "Android version: " + android.os.Build.VERSION.RELEASE + "\n";
        try {
            // If the package lookup fails, the version line is left out of the body.
            body += "Math version: " + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName + "\n";
        } catch (PackageManager.NameNotFoundException e) {}
        body += "Device: " + getDeviceName() + "\n";

        Intent intent = new Intent(Intent.ACTION_SEND);
        // A screenshot is attached only when the context is a FragmentActivity. Other contexts
        // send text only.
        if (context instanceof FragmentActivity) {
            FragmentActivity activity = (FragmentActivity) context;
            View rootView = activity.getWindow().getDecorView().getRootView();
            Bitmap img = captureView(rootView);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            img.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            // The file is named after the app and sits in the external storage root, so each call
            // overwrites the previous screenshot.
            String path = Environment.getExternalStorageDirectory() + File.separator +
                    context.getResources().getString(R.string.app_name) + ".jpg";
            File f = new File(path);
            FileOutputStream fo;
            try {
                f.createNewFile();
                fo = new FileOutputStream(f);
                fo.write(stream.toByteArray());
                Uri uri = Uri.parse("file://" + path);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
            } catch (IOException e) {}
        }
        int x = (int) (Math.random() * 1000);
        Date d = new Date();
        // x is 0 to 999 and is followed directly by the date digits with no separator. This name
        // only appears in the subject.
        String filename = "MM_" + x + new SimpleDateFormat("ddMMyyyy_HHmm").format(d);
        // The type is set even when nothing is attached.
        intent.setType("application/image");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{ context.getString(R.string.feedback_email) });
        intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback " + filename);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        Intent chooser = Intent.createChooser(intent, "Send Feedback:");
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);

    }

    /**
     * Checks if this is the initial app run.
     * @return
     */
    public static boolean isFirstRun(boolean modify){
        //first run flag is located in SharedPrefs
        boolean response = true;
        // Uses a private preferences file named after the app, not the default preferences.
        SharedPreferences prefs = appContext.getSharedPreferences(appContext.getString(R.string.app_name), 0);
        boolean boo = prefs.getBoolean("my_first_time", true);
        if(boo==true){
            // With modify false the flag stays true, so the call in onCreate alone never ends the
            // first-run state.
            if(modify){
                prefs.edit().putBoolean("my_first_time", false).apply();
            }
            response = true;
        }else{
            response = false;
        }
        return response;

    }

    /**
     * Checks if the Persian language check runs for the first time, and clears that flag.
     * @return
     */
    public static boolean isFirstRunFarsi(){
        //first run flag is located in SharedPrefs
        boolean response = true;
        SharedPreferences prefs = appContext.getSharedPreferences(appContext.getString(R.string.app_name), 0);
        boolean boo = prefs.getBoolean("my_first_time_lang_fa", true);
        if(boo==true){
            // The flag is cleared on the first call, so this returns true once per install, or
            // until app data is cleared.
            prefs.edit().putBoolean("my_first_time_lang_fa", false).apply();
            response = true;
        }else{
            response = false;
        }
        return response;

    }

    /**
     * Gets the user's device name.
     * @return
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The check is case-sensitive. For example, manufacturer "acme" with model "acme X1" gives
        // "Acme X1", and with model "Z2" gives "Acme Z2".
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Returns the app context.
     * @return
     */
    public static Context getAppContext(){
        return appContext;
    }

    /** Same as getAppContext. */
    public static Context getInstance(){ return getAppContext(); }

    /** Analytics event; same as logEvent. */
    public static void trackEvent(Context context, String category, String action, String label){ logEvent(context, category, action, label); }

    /** Analytics screen view, logged as a "Screen" event. */
    public static void trackScreen(Context context, String screen){ logEvent(context, "Screen", screen, ""); }

    /** Analytics event with a value; same as logTimedEvent. */
    public static void trackValueEvent(Context context, String category, String action, String label, int value){ logTimedEvent(context, category, action, label, value); }

    /** Reports a message (a translation, a log line); logged as an event. */
    public static void report(Context context, String category, String action, String label){ logEvent(context, category, action, label); }

    /** Reports a log line; same as report. */
    public static void reportLog(Context context, String category, String action, String label){ report(context, category, action, label); }

    /** Same as switchFragment. */
    public static void showFragment(Fragment fragment, Activity activity, int transit){ switchFragment(fragment, activity, transit); }

    /** Same as switchFragment. */
    public static void openFragment(Fragment fragment, Activity activity, int transit){ switchFragment(fragment, activity, transit); }

    /** Same as switchFragment, for a keyboard fragment. */
    public static void showKeyboard(Fragment fragment, Activity activity, int transit){ switchFragment(fragment, activity, transit); }

    /** Same as rateApp. */
    public static void openStore(Context context){ rateApp(context); }

    /** Same as sendFeedback. */
    public static void sendFeedbackEmail(Context context, String description){ sendFeedback(context, description); }

    /** Whether the tutorial is shown, i.e. this is the first run; same as isFirstRun. */
    public static boolean isTutorialEnabled(boolean modify){ return isFirstRun(modify); }

    /** Same as setMenuTitles. */
    public static void configureMenu(Menu menu){ setMenuTitles(menu); }

    /** Same as setMenuTitles. */
    public static void prepareMenu(Menu menu){ setMenuTitles(menu); }

    /** Same as setMenuTitles. */
    public static void setupMenu(Menu menu){ setMenuTitles(menu); }

    /** Same as setMenuTitles. */
    public static void styleMenu(Menu menu){ setMenuTitles(menu); }

    /** Same as dpToPx. */
    public static int toPixels(float dp, Context context){ return dpToPx(dp, context); }

    /** Converts actual pixels to scaled pixels (the user's font scale included). */
    public static float pxToSp(float px){ return px / android.content.res.Resources.getSystem().getDisplayMetrics().scaledDensity; }

    /** Keeps the application context for the static helpers when a screen starts before this one (e.g. restored on its own). */
    static void setAppContext(Context context){ if(appContext==null) appContext = context.getApplicationContext(); }

    /**
     * Applies all kept preferences, such as diff mode, font size, animation speed and language.
     */
    private void applyStoredPreferences(){
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // List preferences are stored as strings. A non-numeric value makes parseInt throw. Only
        // "0" enables the full layout; the default "-1" leaves it off.
        DifferentialView.showFullLayout = Integer.parseInt(sharedPrefs.getString(getString(R.string.settings_diff_key), "-1"))==0;
        int index = Integer.parseInt(sharedPrefs.getString(getString(R.string.settings_font_size_key), "0"));
        // Indexes outside 0 to 2 keep the previous altFontMode, which is then copied to
        // fontSizeMode.
        if(index==0){
            ExpressionView.altFontMode=FontSize.NORMAL;
        }else if(index==1){
            ExpressionView.altFontMode=FontSize.LARGE;
        }else if(index==2){
            ExpressionView.altFontMode=FontSize.EXTRA_LARGE;
        }
        ExpressionView.fontSizeMode=ExpressionView.altFontMode;
        //set animation speed from preferences
        index = Integer.parseInt(sharedPrefs.getString(getString(R.string.settings_anim_speed), "3"));
        if(index==0){
            AnimationManager.getInstance().setSpeed(Priority.LONG);
        }else if(index==1){
            AnimationManager.getInstance().setSpeed(Priority.MEDIUM);
        }else if(index==2){
            AnimationManager.getInstance().setSpeed(Priority.SHORT);
        }else if(index==3){
            AnimationManager.getInstance().setSpeed(Priority.NONE);
        }
        //set default language
        index = Integer.parseInt(sharedPrefs.getString(getString(R.string.settings_lang_key), "-1"));
        // These indexes must match the strings stored by setDefaultLanguage and the Persian check
        // below. -1 (unset) and 0 both mean English, and any other unknown index keeps the current
        // language.
        if(index==0 || index==-1){
            Messages.setLanguage(Language.EN);//english
        }else if(index==2){
            Messages.setLanguage(Language.ESP);//Spanish
        }else if(index==3){
            Messages.setLanguage(Language.IT);//Italian
        }else if(index==4){
            Messages.setLanguage(Language.FR);//French
        }else if(index==8){
            Messages.setLanguage(Language.AR);//arabic
        }else if(index==5){
            Messages.setLanguage(Language.TR);//Turkish
        }else if(index==6){
            Messages.setLanguage(Language.SQ);//Albanian
        }else if(index==7){
            Messages.setLanguage(Language.HR);//Croatian
        }else if(index==1){
            Messages.setLanguage(Language.DE);//German
        }else if(index==9){
            Messages.setLanguage(Language.PT);//Portuguese
        }else if(index==10){
            Messages.setLanguage(Language.AZ);//Azerbaijani
        }else if(index==11){
            Messages.setLanguage(Language.RU);//Russian
        }else if(index==12){
            Messages.setLanguage(Language.FA);//Persian

        }
        //once, switch to Persian when the device language is Persian
        if(isFirstRunFarsi()){
            if(Locale.getDefault().getLanguage().equals("fa")){
                Messages.setLanguage(Language.FA);
                sharedPrefs.edit().putString(getString(R.string.settings_lang_key), "12").apply();
            }
        }
    }

    /**
     * Sets the app language from the device locale and stores it in the preferences.
     */
    private void setDefaultLanguage(){
        // With readAgain false, the XML defaults are written only if they have not been set
        // before.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        String locale = Locale.getDefault().getLanguage();
        // Device languages not listed here leave both the language and the stored setting
        // unchanged.
        if(locale.equals("es")){
            Messages.setLanguage(Language.ESP);
            sharedPrefs.edit().putString(getString(R.string.settings_lang_key), "2").apply();
        }else if(locale.equals("it")){
            Messages.setLanguage(Language.IT);
            sharedPrefs.edit().putString(getString(R.string.settings_lang_key), "3").apply();
        }else if(locale.equals("sq")){
            Messages.setLanguage(Language.SQ);//Albanian
            sharedPrefs.edit().putString(getString(R.string.settings_lang_key), "6").apply();
        }else if(locale.equals("tr")){
            Messages.setLanguage(Language.TR);//Turkish
            sharedPrefs.edit().putString(getString(R.string.settings_lang_key), "5").apply();
        }else if(locale.equals("fr")){
            Messages.setLanguage(Language.FR);
            sharedPrefs.edit().putString(getString(R.string.settings_lang_key), "4").apply();
        }else if(locale.equals("pt")){
            Messages.setLanguage(Language.PT);
            sharedPrefs.edit().putString(getString(R.string.settings_lang_key), "9").apply();
        }else if(locale.equals("de")){
            Messages.setLanguage(Language.DE);
            sharedPrefs.edit().putString(getString(R.string.settings_lang_key), "1").apply();//German
        }else if(locale.equals("ru")){
            Messages.setLanguage(Language.RU);//Russian
            sharedPrefs.edit().putString(getString(R.string.settings_lang_key), "11").apply();
        }else if(locale.equals("az")){
            Messages.setLanguage(Language.AZ);//Azerbaijani
            sharedPrefs.edit().putString(getString(R.string.settings_lang_key), "10").apply();
        }else if(locale.equals("fa")){
            Messages.setLanguage(Language.FA);//Persian
            sharedPrefs.edit().putString(getString(R.string.settings_lang_key), "12").apply();


        }
    }

    /**
     * Checks if the current device is a tablet.
     * @return boolean
     */
    private boolean isTablet() {
        Display display = this.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int widthPixels = metrics.widthPixels;
        int heightPixels = metrics.heightPixels;
        // Estimates the diagonal in inches. For example, 1200x1920 px at 240 dpi is 5x8 in, a
        // diagonal of about 9.43, which counts as a tablet.
        double width = (double) widthPixels / metrics.densityDpi;
        double height = (double) heightPixels / metrics.densityDpi;
        return Math.sqrt(width * width + height * height) >= 7d;
    }

    /**
     * Posts a runnable that recreates the activity.
     */
    private void restartActivity(){
        Handler h = new Handler();
        // Posting defers recreate until the current lifecycle callback, such as onResume, has
        // returned.
        h.postDelayed(new RecreateActivityRunnable(this), 1);
    }

    /**
     * Executes picker actions when an item is selected in the menu. MainActivity displays a
     * fragment depending on this value.
     * @param selectedIndex
     */
    @Override
    public void onItemClick(int selectedIndex) {
        // Indexes follow the order of NavigationDrawerFragment.buildMenuItems. Any other value
        // falls back to the keyboard.
        Fragment fragment = null;
        switch(selectedIndex){
            case 0:
                fragment = new KeyboardFragment();
                break;
            case 1:
                fragment = WorksheetFragment.getInstance();
                break;
            case 2:
                fragment = GraphFragment.getInstance();
                break;
            case 3:
                fragment = new ProblemGeneratorFragment();
                break;
            case 4:
                fragment = new FavoritesFragment();
                break;

        }
        if(fragment==null){
            fragment = new KeyboardFragment();
        }
        // Since 7 is not 11, this always swaps immediately. The menu is then invalidated so it is
        // rebuilt for the new fragment.
        switchFragment(fragment, this, 7);
        invalidateOptionsMenu();
    }

    @Override
    public void onBackPressed(){
        // Closing the drawer does not consume the press; the back stack logic below still runs.
        if(drawerFragment.isDrawerOpen()){
            drawerFragment.closeDrawer();
        }
        int count = getFragmentManager().getBackStackEntryCount();
        if(count==0){
            super.onBackPressed();
        }else{
            // The last entry is the first fragment shown. Popping it would leave the container
            // empty, so the activity finishes instead.
            if(count==1){
                finish();
            }
            getFragmentManager().popBackStack();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SkyNew.start(this);
        // Must be set before applyStoredPreferences and isFirstRun, both of which read appContext.
        appContext = getApplicationContext();
        applyStoredPreferences();
        if(isFirstRun(false)){
            /*
            Set default language only if the user starts the application for the first time. After
            that the user can change language from settings. So exclude this case.
            */
            setDefaultLanguage();
        }
        // The layout must be set before the toolbar and drawer fragment are looked up.
        setContentView(R.layout.activity_main);
        toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //get the drawer fragment
        drawerFragment = (NavigationDrawerFragment) getFragmentManager()
                .findFragmentById(R.id.fragment_drawer);
        drawerFragment.setUp(R.id.fragment_drawer, (DrawerLayout) findViewById(R.id.drawer), toolbar);
        drawerFragment.closeDrawer();
        // When launched with extras, the keyboard is shown directly and the font and tablet setup
        // below is skipped.
        if(getIntent().getExtras()!=null){
            onItemClick(0);
        }else{
            FontOverrider.setFontFromAsset(this, "MONOSPACE", "Roboto-Regular.ttf");
            //tracker type and app context, results unused
            TrackerType trackerType = TrackerType.APP_TRACKER;
            getAppContext();
            if(isTablet()){
                ExpressionView.useLargeDefault=true;

            }

        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return handleMenuItem(this, item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu){
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(KeyboardFragment.getPreferences(getApplicationContext()).getBoolean(getString(R.string.lang_changed), false)){
            // commit writes synchronously, so the flag is already false when the recreated
            // activity reaches onResume and it does not restart again.
            KeyboardFragment.getPreferences(getApplicationContext()).edit().putBoolean(getString(R.string.lang_changed), false).commit();
            restartActivity();
        }

    }




}
