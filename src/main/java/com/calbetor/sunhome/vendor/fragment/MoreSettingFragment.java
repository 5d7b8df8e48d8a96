package com.calbetor.sunhome.vendor.fragment;

import android.support.v4.app.Fragment;

/**
 * The old in-tab settings page; MyProfileFragment now opens MoreSettingActivity instead.
 */
public class MoreSettingFragment extends Fragment {
}
