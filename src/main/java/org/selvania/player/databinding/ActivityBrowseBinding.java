/*
 * Inflates activity_browse with no parent and wraps its root, which the cast requires to be a
 * DrawerLayout. The constructor then looks up each child once by id and keeps it in a final field.
 * No lookup is checked: an id missing from the layout leaves its field null.
 */
package org.selvania.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.navigation.NavigationView;

import org.selvania.player.R;

/** View binding of layout activity_browse. */
public final class ActivityBrowseBinding {
    public final DrawerLayout root;
    /**
     * Same object as root, kept under a second name.
     */
    public final DrawerLayout drawerLayout;
    public final NavigationView navView;
    public final MaterialToolbar toolbar;
    public final View searchIcon;
    public final View searchBar;
    public final View searchBack;
    public final EditText searchInput;
    public final ProgressBar searchProgress;
    public final View tabBar;
    public final View tabHome;
    public final View tabMovies;
    public final View tabTv;
    public final View tabMyList;
    public final View tabSettings;
    public final SwipeRefreshLayout swipeRefresh;
    public final RecyclerView rowsRecycler;
    public final ProgressBar loadingBar;

    /**
     * Private, so inflate is the only way to build one.
     */
    private ActivityBrowseBinding(DrawerLayout root) {
        this.root = root;
        this.drawerLayout = root;
        this.navView = root.findViewById(R.id.navView);
        this.toolbar = root.findViewById(R.id.toolbar);
        this.searchIcon = root.findViewById(R.id.searchIcon);
        this.searchBar = root.findViewById(R.id.searchBar);
        this.searchBack = root.findViewById(R.id.searchBack);
        this.searchInput = root.findViewById(R.id.searchInput);
        this.searchProgress = root.findViewById(R.id.searchProgress);
        this.tabBar = root.findViewById(R.id.tabBar);
        this.tabHome = root.findViewById(R.id.tabHome);
        this.tabMovies = root.findViewById(R.id.tabMovies);
        this.tabTv = root.findViewById(R.id.tabTv);
        this.tabMyList = root.findViewById(R.id.tabMyList);
        this.tabSettings = root.findViewById(R.id.tabSettings);
        this.swipeRefresh = root.findViewById(R.id.swipeRefresh);
        this.rowsRecycler = root.findViewById(R.id.rowsRecycler);
        this.loadingBar = root.findViewById(R.id.loadingBar);
    }

    public static ActivityBrowseBinding inflate(LayoutInflater inflater) {
        // With a null parent, the root's own layout_ attributes are not turned into LayoutParams;
        // the cast throws ClassCastException if the layout's root is not a DrawerLayout.
        return new ActivityBrowseBinding((DrawerLayout) inflater.inflate(R.layout.activity_browse, null, false));
    }
}
