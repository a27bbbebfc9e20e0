package com.briterio.base.view;

import androidx.fragment.app.Fragment;

/**
 * Base of the app's fragments.
 */
public class CoreFragment extends Fragment
{
}
