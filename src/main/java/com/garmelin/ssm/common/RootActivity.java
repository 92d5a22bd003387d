package com.garmelin.ssm.common;

import android.app.Activity;

/**
 * Plain base of the screens that are not tab screens.
 */
public class RootActivity extends Activity {
}
