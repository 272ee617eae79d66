/*
 * Wires the login form. The button passes both fields to PartnerSignIn.signIn. A null result shows
 * the error text, and any other result is saved as the partner id before the host activity
 * finishes.
 */
package com.dorderex.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dorderex.stubsignin.PartnerSignIn;

/**
 * The partner-portal login page. A successful sign-in stores the partner id and closes the screen.
 */
public class LoginFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_login, container, false);
        final EditText userText = view.findViewById(R.id.et_login_user);
        final EditText passwordText = view.findViewById(R.id.et_login_password);
        final TextView errorText = view.findViewById(R.id.tv_login_error);
        view.findViewById(R.id.bt_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sign-in runs synchronously inside the click handler on the main thread, and the
                // fields are passed as typed, untrimmed.
                String partnerId = PartnerSignIn.signIn(userText.getText().toString(), passwordText.getText().toString());
                if (partnerId == null) {
                    errorText.setVisibility(View.VISIBLE);
                    return;
                }
                // The saved id is what LinkedAccountStore and PartnerDeviceCheck test for, through
                // PartnerIdStore.
                PartnerIdStore.savePartnerId(getContext(), partnerId);
                getActivity().finish();
            }
        });
        return view;
    }
}
