/*
 * Supplies the three main pages and their tab titles in matching order: Photos, Albums, Videos.
 * MediaController casts pager item 0 to PhotosFragment and item 2 to VideosFragment, which matches
 * this order. Each call to getFragments creates new fragment instances.
 */
package iso.gallery.controller;

import androidx.fragment.app.Fragment;

import iso.gallery.view.mainnavigation.AlbumsFragment;
import iso.gallery.view.mainnavigation.PhotosFragment;
import iso.gallery.view.mainnavigation.VideosFragment;

import java.util.ArrayList;

public class MainController {

    public static ArrayList<Fragment> getFragments() {
        ArrayList<Fragment> fragments = new ArrayList<>();
        fragments.add(new PhotosFragment());
        fragments.add(new AlbumsFragment());
        fragments.add(new VideosFragment());
        return fragments;
    }

    public static ArrayList<String> getTitles() {
        ArrayList<String> titles = new ArrayList<>();
        titles.add("Photos");
        titles.add("Albums");
        titles.add("Videos");
        return titles;
    }

}
