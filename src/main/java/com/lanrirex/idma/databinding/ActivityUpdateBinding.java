// View binding for res/layout/activity_update.xml, written the way the view-binding compiler writes it.
package com.lanrirex.idma.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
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
 * Holds tvCancel, tvUpdate and updateVersion of activity_update, found once in bind, under a
 * FrameLayout root.
 */
public final class ActivityUpdateBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView tvCancel;

  @NonNull
  public final TextView tvUpdate;

  @NonNull
  public final TextView updateVersion;

  private ActivityUpdateBinding(@NonNull FrameLayout rootView, @NonNull TextView tvCancel, @NonNull TextView tvUpdate, @NonNull TextView updateVersion) {
    this.rootView = rootView;
    this.tvCancel = tvCancel;
    this.tvUpdate = tvUpdate;
    this.updateVersion = updateVersion;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityUpdateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityUpdateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so parent only supplies layout params; the root is added below only on
    // request, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_update, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityUpdateBinding bind(@NonNull View rootView) {
    // Holds the ID being looked up, so a failed lookup that breaks out of the labeled block leaves
    // the missing view's ID here for the message.
    int id;
    // Lookups stop at the first missing view; with tvUpdate and updateVersion both absent, only
    // tvUpdate is named.
    missingId: {
      id = R.id.tvCancel;
      TextView tvCancel = ViewBindings.findChildViewById(rootView, id);
      if (tvCancel == null) {
        break missingId;
      }

      id = R.id.tvUpdate;
      TextView tvUpdate = ViewBindings.findChildViewById(rootView, id);
      if (tvUpdate == null) {
        break missingId;
      }

      id = R.id.updateVersion;
      TextView updateVersion = ViewBindings.findChildViewById(rootView, id);
      if (updateVersion == null) {
        break missingId;
      }

      // Reached only when all three views exist; the cast of the root throws ClassCastException if
      // it is not a FrameLayout.
      return new ActivityUpdateBinding((FrameLayout) rootView, tvCancel, tvUpdate, updateVersion);
    }
    // The resource name in package:type/entry form makes the message readable where the raw
    // integer ID would not be.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
