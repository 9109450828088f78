/*
 * Shows a one-time policy dialog with accept and refuse buttons and reports the choice to the
 * hosting activity through Listener. onAttach casts the activity to Listener, so a host that does
 * not implement it fails with ClassCastException. onCreateView finds the two buttons, and
 * onActivityCreated, which runs after it, attaches their click handlers. respond passes the choice
 * on and then dismisses the dialog.
 */
package com.dalvetia.home;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dalvetia.R;

public class PermissionDialog extends DialogFragment {

    interface Listener {
        void onResult(boolean granted);
    }

    private Listener listener;
    private Button acceptButton;
    private Button refuseButton;

    /**
     * @return A new instance of fragment PermissionDialog.
     */
    public static PermissionDialog newInstance() {
        return new PermissionDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A DialogFragment style must be set before onCreateDialog runs, which is why it is set
        // here.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_AppCompat_Light_Dialog);
    }

    @Override public void onAttach(Context context) {
        super.onAttach(context);
        // The listener comes from the activity rather than from a target fragment, so only an
        // activity such as HomeActivity can host this dialog.
        listener = (Listener) getActivity();
    }

    @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        dialog.getWindow().setWindowAnimations(R.style.Animation_PlayPolicy);
        return dialog;
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_micro_permission, container, false);

        acceptButton = view.findViewById(R.id.cvr_perm_button_accept);
        refuseButton = view.findViewById(R.id.cvr_perm_button_refuse);

        return view;
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                respond(true);
            }
        });

        refuseButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                respond(false);
            }
        });
    }

    private void respond(boolean accepted) {
        if (listener != null) {
            listener.onResult(accepted);
        }

        dismiss();
    }
}
