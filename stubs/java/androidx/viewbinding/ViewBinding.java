// Stand-in for Android's view-binding library (androidx.databinding:viewbinding), which no
// registry here serves: only what the generated bindings use.
package androidx.viewbinding;

import android.view.View;

import androidx.annotation.NonNull;

/** A generated binding: the root view of its layout. */
public interface ViewBinding {
  @NonNull
  View getRoot();
}
