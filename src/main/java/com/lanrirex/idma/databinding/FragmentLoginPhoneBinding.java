// View binding for res/layout/fragment_login_phone.xml, written the way the view-binding compiler writes it.
package com.lanrirex.idma.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.lanrirex.idma.R;
import java.lang.NullPointerException;
import java.lang.Override;
import java.lang.String;

/**
 * Holds the six views of fragment_login_phone, among them privacyCheck and privacyTextView beside
 * phoneEditText and getCodeButton, each found once in bind under a LinearLayout root.
 */
public final class FragmentLoginPhoneBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button getCodeButton;

  @NonNull
  public final TextView loginGroup;

  @NonNull
  public final EditText phoneEditText;

  @NonNull
  public final CheckBox privacyCheck;

  @NonNull
  public final TextView privacyTextView;

  @NonNull
  public final TextView titleTextView;

  private FragmentLoginPhoneBinding(@NonNull LinearLayout rootView, @NonNull Button getCodeButton, @NonNull TextView loginGroup, @NonNull EditText phoneEditText, @NonNull CheckBox privacyCheck, @NonNull TextView privacyTextView, @NonNull TextView titleTextView) {
    this.rootView = rootView;
    this.getCodeButton = getCodeButton;
    this.loginGroup = loginGroup;
    this.phoneEditText = phoneEditText;
    this.privacyCheck = privacyCheck;
    this.privacyTextView = privacyTextView;
    this.titleTextView = titleTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLoginPhoneBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLoginPhoneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so parent only supplies layout params; attaching on request needs a non-null
    // parent or addView throws.
    View root = inflater.inflate(R.layout.fragment_login_phone, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLoginPhoneBinding bind(@NonNull View rootView) {
    // Set before each lookup, so a failed lookup that breaks out of the labeled block leaves the
    // missing view's ID here.
    int id;
    // The six lookups run in the order below and stop at the first miss: with privacyCheck and
    // titleTextView both absent, the message names only privacyCheck, and the views after it are
    // never looked up.
    missingId: {
      id = R.id.getCodeButton;
      Button getCodeButton = ViewBindings.findChildViewById(rootView, id);
      if (getCodeButton == null) {
        break missingId;
      }

      id = R.id.loginGroup;
      TextView loginGroup = ViewBindings.findChildViewById(rootView, id);
      if (loginGroup == null) {
        break missingId;
      }

      id = R.id.phoneEditText;
      EditText phoneEditText = ViewBindings.findChildViewById(rootView, id);
      if (phoneEditText == null) {
        break missingId;
      }

      id = R.id.privacyCheck;
      // A view under this ID that is not a CheckBox fails with ClassCastException on assignment,
      // not with the missing-ID message.
      CheckBox privacyCheck = ViewBindings.findChildViewById(rootView, id);
      if (privacyCheck == null) {
        break missingId;
      }

      id = R.id.privacyTextView;
      TextView privacyTextView = ViewBindings.findChildViewById(rootView, id);
      if (privacyTextView == null) {
        break missingId;
      }

      id = R.id.titleTextView;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      // Reached only when all six lookups succeeded; casting the root throws ClassCastException if
      // it is not a LinearLayout.
      return new FragmentLoginPhoneBinding((LinearLayout) rootView, getCodeButton, loginGroup, phoneEditText, privacyCheck, privacyTextView, titleTextView);
    }
    // getResourceName gives the package:type/entry name for the message; it can itself throw
    // Resources.NotFoundException for an ID that is not a known resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
