package com.zalnetix.virginholidays.ui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

/**
 * Two-button rationale dialog. "Accept" reports onRationaleAccepted and "Cancel" reports
 * onRationaleRefused.
 */
public class PermissionRationaleDialogFragment extends DialogFragment
        implements DialogInterface.OnClickListener {
    private String mTitle;
    private String mMessage;
    private PermissionRationaleDialogFragment.Callbacks mCallbacks;
    private static final String TAG = "PermissionRationaleDialogFragment";
    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";

    public PermissionRationaleDialogFragment() {
        super();
    }

    /**
     * All three values must be non-null. The callbacks are dereferenced on every button press.
     * Title and message are kept in the arguments, and callbacks that are a fragment as the target
     * fragment, so a dialog the system recreates finds them again.
     */
    public static PermissionRationaleDialogFragment newInstance(@NonNull String title, @NonNull String message, @NonNull Callbacks callbacks) {
        PermissionRationaleDialogFragment fragment = new PermissionRationaleDialogFragment();
        fragment.setTitle(title);
        fragment.setMessage(message);
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        fragment.setArguments(args);
        fragment.setCallbacks(callbacks);
        if (callbacks instanceof Fragment) {
            fragment.setTargetFragment((Fragment) callbacks, 0);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mCallbacks == null) {
            // Recreated by the system: title and message come back from the arguments, and the
            // callbacks are whoever asked, the target fragment or else the activity.
            setTitle(getArguments().getString(ARG_TITLE));
            setMessage(getArguments().getString(ARG_MESSAGE));
            setCallbacks((Callbacks) (getTargetFragment() != null ? getTargetFragment() : getActivity()));
        }
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(mTitle)
                .setMessage(mMessage)
                .setPositiveButton("Accept", this)
                .setNegativeButton("Cancel", this)
                .create();
    }

    protected void setTitle(String title) {
        mTitle = title;
    }

    protected void setMessage(String message) {
        mMessage = message;
    }

    protected void setCallbacks(Callbacks callbacks) {
        mCallbacks = callbacks;
    }

    /**
     * Only the two buttons report a result. Dismissing by back press or an outside touch calls
     * neither callback.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case Dialog.BUTTON_NEGATIVE:
                mCallbacks.onRationaleRefused();
                break;
            case Dialog.BUTTON_POSITIVE:
                mCallbacks.onRationaleAccepted();
                break;
        }
    }

    /**
     * Implemented by whoever asks for the permission, to learn the user's choice.
     */
    public interface Callbacks {
        void onRationaleAccepted();

        void onRationaleRefused();
    }
}
