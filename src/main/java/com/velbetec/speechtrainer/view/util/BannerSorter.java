package com.velbetec.speechtrainer.view.util;

import com.velbetec.speechtrainer.sp_base.entities.Banner;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BannerSorter {
    public static List<Banner> sortByWeight(List<Banner> banners) {
            //This Comparator specifies the logic used to sort the list of Banners
        Collections.sort(banners, new Comparator<Banner>() {
              //comparator is actually a subtraction of the weights. This will result in getting the lowest weight first
            @Override
            public int compare(Banner banner, Banner banner1) {
                return (banner.getBannerWeight() - banner1.getBannerWeight());
            }
        });

        return banners;
    }
}
