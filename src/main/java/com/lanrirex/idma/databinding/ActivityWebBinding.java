// View binding for res/layout/activity_web.xml, written the way the view-binding compiler writes it.
package com.lanrirex.idma.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.lanrirex.idma.R;
import java.lang.NullPointerException;
import java.lang.Override;

/**
 * Binds activity_web, whose root LinearLayout is also the one exposed as linearLayout, so both
 * fields refer to the same view.
 */
public final class ActivityWebBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout linearLayout;

  private ActivityWebBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout linearLayout) {
    this.rootView = rootView;
    this.linearLayout = linearLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWebBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWebBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so parent only supplies layout params; attaching on request needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.activity_web, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWebBinding bind(@NonNull View rootView) {
    // Turns a null from a Java caller that ignores @NonNull into an error naming the parameter.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No child lookup is made: the root is the view, and the cast throws ClassCastException if it
    // is not a LinearLayout.
    LinearLayout linearLayout = (LinearLayout) rootView;

    return new ActivityWebBinding((LinearLayout) rootView, linearLayout);
  }
}
