/*
 * Binds the views of the note_prompt layout to typed final fields so callers can reach them
 * without repeated lookups. Callers either inflate the layout through one of the two inflate
 * overloads or pass an already inflated root to bind. Both paths end in bind, which looks up each
 * of the eight required children by id and throws if any is absent. The root RelativeLayout is
 * returned by getRoot and is also exposed as layoutRoot.
 */
package com.fenvidex.johnpipersermons.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenvidex.johnpipersermons.R;

public final class NotePromptBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button OKbutton;

  @NonNull
  public final ImageButton btnCancel;

  @NonNull
  public final EditText editNote;

  @NonNull
  public final RelativeLayout layoutRoot;

  @NonNull
  public final TextView notVisible;

  @NonNull
  public final TextView noteView;

  @NonNull
  public final RadioButton priv;

  @NonNull
  public final RadioGroup privatepublic;

  @NonNull
  public final RadioButton pub;

  /**
   * Private, so bind is the only way to build an instance, and it does so only after every
   * required view was found.
   */
  private NotePromptBinding(@NonNull RelativeLayout rootView, @NonNull Button OKbutton,
      @NonNull ImageButton btnCancel, @NonNull EditText editNote,
      @NonNull RelativeLayout layoutRoot, @NonNull TextView notVisible,
      @NonNull TextView noteView, @NonNull RadioButton priv,
      @NonNull RadioGroup privatepublic, @NonNull RadioButton pub) {
    this.rootView = rootView;
    this.OKbutton = OKbutton;
    this.btnCancel = btnCancel;
    this.editNote = editNote;
    this.layoutRoot = layoutRoot;
    this.notVisible = notVisible;
    this.noteView = noteView;
    this.priv = priv;
    this.privatepublic = privatepublic;
    this.pub = pub;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NotePromptBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root is inflated without layout params from a container and is left
    // detached for the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NotePromptBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated unattached and added by hand, because inflating with attach
    // set to true would return the parent rather than the layout root that bind needs.
    View root = inflater.inflate(R.layout.note_prompt, parent, false);
    // Passing true with a null parent makes addView throw a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NotePromptBinding bind(@NonNull View rootView) {
    // Each failed lookup leaves the block with the id of the missing view.
    int id;
    missingId: {
      id = R.id.OKbutton;
      Button OKbutton = ViewBindings.findChildViewById(rootView, id);
      if (OKbutton == null) {
        break missingId;
      }

      id = R.id.btnCancel;
      ImageButton btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.editNote;
      EditText editNote = ViewBindings.findChildViewById(rootView, id);
      if (editNote == null) {
        break missingId;
      }

      // The layout root is reused here instead of being looked up, so a root that is not a
      // RelativeLayout fails with a ClassCastException before any later lookup runs.
      RelativeLayout layoutRoot = (RelativeLayout) rootView;

      id = R.id.notVisible;
      TextView notVisible = ViewBindings.findChildViewById(rootView, id);
      if (notVisible == null) {
        break missingId;
      }

      id = R.id.noteView;
      TextView noteView = ViewBindings.findChildViewById(rootView, id);
      if (noteView == null) {
        break missingId;
      }

      id = R.id.priv;
      RadioButton priv = ViewBindings.findChildViewById(rootView, id);
      if (priv == null) {
        break missingId;
      }

      id = R.id.privatepublic;
      RadioGroup privatepublic = ViewBindings.findChildViewById(rootView, id);
      if (privatepublic == null) {
        break missingId;
      }

      id = R.id.pub;
      RadioButton pub = ViewBindings.findChildViewById(rootView, id);
      if (pub == null) {
        break missingId;
      }

      return new NotePromptBinding((RelativeLayout) rootView, OKbutton, btnCancel, editNote,
          layoutRoot, notVisible, noteView, priv, privatepublic, pub);
    }
    // Turns the numeric id into its full resource name, such as one ending in id/editNote, so the
    // exception names the view that is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
