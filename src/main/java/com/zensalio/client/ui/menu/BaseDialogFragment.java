package com.zensalio.client.ui.menu;

import android.support.v4.app.DialogFragment;

/**
 * Base of the app's dialogs. Callers pass "bundle_key_blur_radius" and
 * "bundle_key_down_scale_factor" for a blurred backdrop, a renderer effect not drawn here.
 */
public class BaseDialogFragment extends DialogFragment {
}
