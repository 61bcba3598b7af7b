/*
 * Gives activities a shared way to put fragments into a container chosen by the subclass, and
 * routes the back button. replaceFragment records the fragment it shows so that onBackPressed can
 * hand the press to it; addFragment records nothing, so back handling follows whatever
 * replaceFragment last set.
 */
package com.beltanor.videotogif;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.beltanor.videotogif.Fragment.BaseFragment;

public abstract class BaseActivity extends AppCompatActivity{
    BaseFragment m_currentFragment;


    public void addFragment(Fragment fragment,
                            boolean isBackStack) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(getFragmentContainerId(), fragment);
        if (isBackStack)
            ft.addToBackStack(null);
        // commitAllowingStateLoss avoids the exception a plain commit raises after the activity
        // state is saved, at the cost of possibly losing this change on restore.
        ft.commitAllowingStateLoss();
    }

    /*
     * 0 : none animation 1 : left to right 2 : right to left
     */
    public void replaceFragment(BaseFragment fragment,
                                int nDirection, boolean isBackStack) {
        m_currentFragment = fragment;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (nDirection == 1) {
            ft.setCustomAnimations(R.anim.fragment_left_in,
                    R.anim.fragment_left_out);
        } else if (nDirection == 2) {
            ft.setCustomAnimations(R.anim.fragment_right_in,
                    R.anim.fragment_right_out);
        }
        ft.replace(getFragmentContainerId(), fragment);
        if (isBackStack)
            ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        // Once any fragment has been set, the press goes only to it and the activity's default
        // back handling is skipped.
        if( m_currentFragment != null )
            m_currentFragment.onBackPressed();
        else
            super.onBackPressed();
    }

    public abstract int getFragmentContainerId();
}
