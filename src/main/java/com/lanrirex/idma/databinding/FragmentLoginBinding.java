// View binding for res/layout/fragment_login.xml, written the way the view-binding compiler writes it.
package com.lanrirex.idma.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
 * Holds the five views of fragment_login (getCodeButton, goBackImageView, phoneEditText, scan,
 * titleTextView), each found once in bind, under a LinearLayout root.
 */
public final class FragmentLoginBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button getCodeButton;

  @NonNull
  public final ImageView goBackImageView;

  @NonNull
  public final EditText phoneEditText;

  @NonNull
  public final TextView scan;

  @NonNull
  public final TextView titleTextView;

  private FragmentLoginBinding(@NonNull LinearLayout rootView, @NonNull Button getCodeButton, @NonNull ImageView goBackImageView, @NonNull EditText phoneEditText, @NonNull TextView scan, @NonNull TextView titleTextView) {
    this.rootView = rootView;
    this.getCodeButton = getCodeButton;
    this.goBackImageView = goBackImageView;
    this.phoneEditText = phoneEditText;
    this.scan = scan;
    this.titleTextView = titleTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so parent only supplies layout params; when attachToParent is true parent
    // must be non-null, or addView throws.
    View root = inflater.inflate(R.layout.fragment_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLoginBinding bind(@NonNull View rootView) {
    // Set before each lookup, so on a failed lookup it still names the view that was missing when
    // control leaves the labeled block.
    int id;
    // Lookups go in the order below and stop at the first miss; if phoneEditText and scan are both
    // absent, only phoneEditText is reported.
    missingId: {
      id = R.id.getCodeButton;
      Button getCodeButton = ViewBindings.findChildViewById(rootView, id);
      if (getCodeButton == null) {
        break missingId;
      }

      id = R.id.goBackImageView;
      ImageView goBackImageView = ViewBindings.findChildViewById(rootView, id);
      if (goBackImageView == null) {
        break missingId;
      }

      // A view under this ID that is not an EditText fails with ClassCastException on assignment
      // rather than with the missing-ID message.
      id = R.id.phoneEditText;
      EditText phoneEditText = ViewBindings.findChildViewById(rootView, id);
      if (phoneEditText == null) {
        break missingId;
      }

      id = R.id.scan;
      TextView scan = ViewBindings.findChildViewById(rootView, id);
      if (scan == null) {
        break missingId;
      }

      id = R.id.titleTextView;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      // Reached only when all five views exist; the root cast throws ClassCastException if it is
      // not a LinearLayout.
      return new FragmentLoginBinding((LinearLayout) rootView, getCodeButton, goBackImageView, phoneEditText, scan, titleTextView);
    }
    // The resource name in package:type/entry form is put in the message instead of the raw
    // integer ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
