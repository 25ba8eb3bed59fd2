/*
 * Fills a vertical RecyclerView with five drawer entries and passes each chosen index to the
 * hosting activity through OnDrawerItemClickListener, also keeping it as currentPosition and
 * marking it in the DrawerAdapter. onAttach sets the callback, onCreate reads the learned flag and
 * any saved index, onCreateView builds the list and selects that index, and the activity then
 * calls setUp to attach the DrawerLayout and toggle. The selected index survives recreation
 * through the instance state, while saveSetting and loadSetting store strings in the preferences
 * from KeyboardFragment.getPreferences.
 */
package com.nortario.apps.mm;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.entertainment.nortario.apps.mm.R;

import java.util.ArrayList;
import java.util.List;

import math.base.Messages;

/**
 * The drawer fragment. Items click events interface.
 */
public class NavigationDrawerFragment extends Fragment implements OnDrawerItemClickListener {

    /**
     * Built by buildMenuItems; list position is the index sent to the activity, so in MainActivity
     * 0 opens the keyboard and 4 the favorites.
     */
    List items;



    /**
     * Stores a string setting.
     * @param context
     * @param key
     * @param value
     */
    public static void saveSetting(Context context, String key, String value){
        // loadSetting reads the same preferences object, so keys written here are visible there;
        // apply saves in the background.
        SharedPreferences sharedPreferences = KeyboardFragment.getPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();

    }

    /**
     * Loads a string setting.
     * @param context
     * @param key
     * @param defaultValue
     * @return
     */
    public static String loadSetting(Context context, String key, String defaultValue){
        SharedPreferences sharedPreferences = KeyboardFragment.getPreferences(context);
        return sharedPreferences.getString(key, defaultValue);
    }

    /**
     * User learned the drawer
     */
    boolean learnedDrawer;
    /**
     * start-up is from previous state
     */
    private boolean fromSavedState;
    /**
     * Latest selected index
     */
    int currentPosition;
    /**
     * A callback use
     */
    private OnDrawerItemClickListener callbacks;
    /**
     * Menu drawer layout
     */
    private DrawerLayout drawerLayout;
    /**
     * Drawer items list holder
     */
    private RecyclerView drawerList;
    /**
     * Drawer view layout
     */
    private View drawerView;
    /**
     * Drawer toggle for click events
     */
    android.support.v7.app.ActionBarDrawerToggle drawerToggle;

    /**
     * Closes the drawer from the current fragment
     */
    public void closeDrawer(){
        // Needs setUp to have run, since drawerLayout and drawerView are assigned only there.
        drawerLayout.closeDrawer(drawerView);
    }

    @Override
    public void onItemClick(int i){
        // Adapter clicks arrive here because onCreateView registers this fragment as the adapter's
        // listener.
        selectItem(i);
    }

    /**
     * Set up the menu drawer item
     * @param fragmentId
     * @param drawerLayout
     * @param toolbar
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar){
        drawerView = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;
        drawerToggle = new NavigationDrawerToggle(this, getActivity(), this.drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close, toolbar);

        // On a fresh start with the stored learned flag still false, the drawer is opened; after a
        // restore it is left as it was.
        if(!learnedDrawer && !fromSavedState){
            this.drawerLayout.openDrawer(drawerView);//show the drawer until the user has learned it
        }
        // The runnable gets this fragment and runs later from the layout's queue, not inside
        // setUp.
        this.drawerLayout.post(new NavigationDrawerRunnable(this));
        this.drawerLayout.setDrawerListener(drawerToggle);
    }

    /**
     * build the menu drawer
     * @return
     */
    public List buildMenuItems(){
        // Entry order must match the index switch in the activity's onItemClick; titles come from
        // Messages at build time, so they follow the current language.
        List menuItems = new ArrayList();
        menuItems.add(new DrawerItem(Messages.getMessage("Home"), getResources().getDrawable(R.drawable.ic_nav_edit_light))); //nav_drawer_edit
        menuItems.add(new DrawerItem(Messages.getMessage("Worksheet"), getResources().getDrawable(R.drawable.ic_worksheet)));
        menuItems.add(new DrawerItem(Messages.getMessage("Graph"), getResources().getDrawable(R.drawable.ic_chart_light)));
        menuItems.add(new DrawerItem(Messages.getMessage("Problem generator"), getResources().getDrawable(R.drawable.ic_menu_check)));
        menuItems.add(new DrawerItem(Messages.getMessage("Favorites"), getResources().getDrawable(R.drawable.ic_stat_toggle_star_outline)));
        return menuItems;
    }

    /**
     * Selects an item
     * @param position
     */
    public void selectItem(int position){
        // The adapter highlight is updated last, so drawerList must already exist when this is
        // called.
        currentPosition = position;
        // Still null when onCreateView calls this before setUp, so closing is skipped then.
        if(drawerLayout!=null){
            drawerLayout.closeDrawer(drawerView);
        }
        // Null after onDetach, so selections made then only update the index and highlight.
        if(callbacks!=null){
            callbacks.onItemClick(position);
        }
        ((DrawerAdapter) drawerList.getAdapter()).setSelectedPosition(position);
    }

    /**
     * Changes items to selected position.
     * @param currentPosition
     */
    public void setCurrentPosition(int currentPosition){
        this.currentPosition = currentPosition;
        ((DrawerAdapter) drawerList.getAdapter()).setSelectedPosition(currentPosition);
    }

    /**
     * Checks if drawer is open.
     * @return boolean
     */
    public boolean isDrawerOpen(){
        // Returns false before setUp, when no layout is attached yet.
        return drawerLayout!=null && drawerLayout.isDrawerOpen(drawerView);
    }

    /**
     * Gets the current drawer position
     * @return
     */
    public int getSelectedPosition(){
        return currentPosition;
    }

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        // A host that does not implement the listener fails here at attach time rather than at the
        // first click.
        try{
            callbacks = (OnDrawerItemClickListener)activity;
        }catch(ClassCastException e){
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Boolean.valueOf gives true only for "true", ignoring case, so a missing setting reads as
        // false.
        learnedDrawer = Boolean.valueOf(loadSetting(getActivity(), "navigation_drawer_learned", "false"));
             if(savedInstanceState!=null){
                 // Restores the index saved by onSaveInstanceState; fromSavedState keeps setUp
                 // from opening the drawer.
                 currentPosition = savedInstanceState.getInt("selected_navigation_drawer_position");
                 fromSavedState=true;
             }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState){
        View view = layoutInflater.inflate(R.layout.fragment_navigation_drawer, viewGroup, false);
        drawerList = (RecyclerView) view.findViewById(R.id.drawerList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        drawerList.setLayoutManager(layoutManager);
        drawerList.setHasFixedSize(true);
        items = buildMenuItems();
        DrawerAdapter adapter = new DrawerAdapter(items);
        adapter.setOnItemClickListener(this);
        drawerList.setAdapter(adapter);
        //select the current position
        selectItem(currentPosition);
        return view;

    }

    @Override
    public void onDetach(){
        super.onDetach();
        // Cleared so later selections do not reach a detached activity.
        callbacks = null;
    }

    @Override
    public void onSaveInstanceState(Bundle saveState){
        super.onSaveInstanceState(saveState);
        // Same key that onCreate reads back after recreation.
        saveState.putInt("selected_navigation_drawer_position", currentPosition);
    }
}
