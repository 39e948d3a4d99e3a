/*
 * Hosts the text sticker editor: a text field above a two-page pager, where page 0 goes with the
 * soft keyboard and page 1 with the font tab. Tab index 1 highlights the keyboard tab and 2 the
 * font tab, and each handler that changes pages also sets the matching tab. The field is a public
 * static so that FontFragment can set its typeface directly; it is replaced each time initViews
 * runs. Done passes the field to the OnTextEditedListener given to the constructor.
 */
package com.jallato.landscape.memorablephotoframes.pv1.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jallato.landscape.memorablephotoframes.pv1.R;
import com.jallato.landscape.memorablephotoframes.pv1.adapter.MainPagerAdapter;
import com.jallato.landscape.memorablephotoframes.pv1.views.BackAwareEditText;
import com.jallato.landscape.memorablephotoframes.pv1.views.CustomViewPager;

public class TextStickerFragment extends Fragment
    implements View.OnClickListener {

  private static InputMethodManager inputManager;
  private OnTextEditedListener textEditedListener;
  private LinearLayout keyTab, fontTab;
  private CustomViewPager viewPager;
  private FragmentActivity hostActivity;
  public static BackAwareEditText editText;

  /**
   * The framework needs a public no-arg constructor to recreate a fragment. Created this way the
   * listener stays null, so Done keeps the text without notifying anyone.
   */
  public TextStickerFragment() {
  }

  @SuppressLint("ValidFragment")
  public TextStickerFragment(OnTextEditedListener listener) {
    textEditedListener = listener;
  }

  /**
   * Turning off focus, touch focus and clicks before hiding stops a tap on the field from bringing
   * the keyboard back; showKeyboard turns each flag back on.
   */
  private void hideKeyboard(InputMethodManager imm, EditText mInputText) {
    mInputText.setFocusable(false);
    mInputText.setEnabled(false);
    mInputText.setFocusableInTouchMode(false);
    mInputText.setClickable(false);
    imm.hideSoftInputFromWindow(mInputText.getApplicationWindowToken(), 0);
    mInputText.clearFocus();
  }

  private void showKeyboard(InputMethodManager imm, EditText mInputText) {
    mInputText.setFocusable(true);
    mInputText.setEnabled(true);
    mInputText.setFocusableInTouchMode(true);
    mInputText.setClickable(true);
    // ADJUST_NOTHING keeps the window from resizing or panning when the keyboard opens.
    hostActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    // This is a toggle, so it hides the keyboard instead if it is already shown.
    imm.toggleSoftInputFromWindow(mInputText.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
    mInputText.requestFocus();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.text_sticker_view, container, false);
    hostActivity = getActivity();
    initViews(view);

    return view;
  }

  private void initViews(View view) {
    // editText must be assigned before setupPager adds its page listener and before styleEditText
    // resets the field.
    inputManager =
        (InputMethodManager) hostActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
    editText = (BackAwareEditText) view.findViewById(R.id.addTxtEditText);
    editText.setOnEditorActionListener(
        (v, actionId, event) -> onEditorAction(v, actionId, event));
    editText.setBackPressedListener(
        editText -> onBackPressedInEditor(editText));

    keyTab = (LinearLayout) view.findViewById(R.id.llKey);
    fontTab = (LinearLayout) view.findViewById(R.id.llFont);

    view.findViewById(R.id.rightIcon).setOnClickListener(this);
    keyTab.setOnClickListener(this);
    fontTab.setOnClickListener(this);
    view.findViewById(R.id.btn_key).setOnClickListener(this);
    view.findViewById(R.id.btn_font).setOnClickListener(this);
    view.findViewById(R.id.btn_done).setOnClickListener(this);

    setupPager(view);
    styleEditText(hostActivity);
  }

  private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    // Search or Done actions end editing, and so does any key event that is a key-down or carries
    // the Enter key code. Returning true consumes the event.
    if (actionId == EditorInfo.IME_ACTION_SEARCH
        || actionId == EditorInfo.IME_ACTION_DONE
        || event != null && (event.getAction() == KeyEvent.ACTION_DOWN
        || event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
      hideKeyboard(inputManager, editText);
      viewPager.setCurrentItem(1, true);
      viewPager.invalidate();
      highlightTab(2);
      return true;
    }
    return false;
  }

  /**
   * Back in the field works like finishing the edit: the keyboard closes and the font page and tab
   * are shown.
   */
  private void onBackPressedInEditor(BackAwareEditText text) {
    hideKeyboard(inputManager, editText);
    viewPager.setCurrentItem(1, true);
    highlightTab(2);
  }

  private void notifyTextEdited() {
    if (textEditedListener != null) textEditedListener.onTextEdited(editText);
  }

  /**
   * Opens on page 1 with the font tab highlighted, so the keyboard is not shown at first.
   */
  private void setupPager(View view) {
    viewPager = (CustomViewPager) view.findViewById(R.id.viewPagerTextSticker);
    viewPager.setPagingEnabled(true);
    setupPagerAdapter();
    viewPager.setCurrentItem(1, true);
    highlightTab(2);

    viewPager.addOnPageChangeListener(
        new ViewPager.OnPageChangeListener() {
          @Override
          public void onPageScrollStateChanged(int state) {
          }

          @Override
          public void onPageScrolled(int pos, float positionOffset, int positionOffsetPixels) {
          }

          @Override
          public void onPageSelected(int pageNo) {
            // Leaving page 0 closes the keyboard, which keeps it tied to the first page.
            if (pageNo != 0) hideKeyboard(inputManager, editText);
          }
        });
  }

  private void setupPagerAdapter() {
    // Uses the child fragment manager because the pages are nested inside this fragment.
    if (hostActivity != null) {
      MainPagerAdapter pagerAdapter = new MainPagerAdapter(getChildFragmentManager());
      viewPager.setAdapter(pagerAdapter);
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    // Only page 0 can have the keyboard open, since the page listener hides it on the other pages.
    if (viewPager.getCurrentItem() == 0) hideKeyboard(inputManager, editText);
  }

  /**
   * Resets the field to a blank look: hint color, cursor at the end, transparent background, empty
   * text, default typeface, no shader and white text.
   */
  private void styleEditText(Activity context) {
    if (VERSION.SDK_INT >= VERSION_CODES.M) {
      editText.setHintTextColor(
          context.getResources().getColor(R.color.hint_color, null));
    } else {
      editText.setHintTextColor(context.getResources().getColor(R.color.hint_color));
    }
    editText.setSelection(editText.length());
    editText.setBackgroundColor(Color.TRANSPARENT);
    Drawable background = editText.getBackground();
    // 100 / 100.0f * 255 rounds to 255, so the background drawable is fully opaque.
    int alpha = Math.round(100 / 100.0f * 255);
    background.setAlpha(alpha);
    editText.setText("");
    editText.setTypeface(Typeface.DEFAULT);
    editText.getPaint().setShader(null);
    if (VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP_MR1) {
      editText.setTextColor(ContextCompat.getColor(context, android.R.color.white));
    } else {
      editText.setTextColor(context.getResources().getColor(android.R.color.white));
    }
  }

  /**
   * Resets both tabs to btn_txt_tab_select and then paints the chosen one with BG_Color; values
   * other than 1 and 2 change nothing.
   */
  private void highlightTab(int tabIndex) {
    switch (tabIndex) {
      case 1:
        resetTabBackgrounds();
        // View.setBackground exists only from Jelly Bean on, so older releases use
        // setBackgroundDrawable.
        if (VERSION.SDK_INT < VERSION_CODES.JELLY_BEAN) {
          if (keyTab != null)
            keyTab.setBackgroundDrawable(getDrawableCompat(R.color.BG_Color));
        } else {
          if (keyTab != null) keyTab.setBackground(getDrawableCompat(R.color.BG_Color));
        }
        break;
      case 2:
        resetTabBackgrounds();
        if (VERSION.SDK_INT < VERSION_CODES.JELLY_BEAN) {
          if (fontTab != null)
            fontTab.setBackgroundDrawable(getDrawableCompat(R.color.BG_Color));
        } else {
          if (fontTab != null) fontTab.setBackground(getDrawableCompat(R.color.BG_Color));
        }
        break;
    }
  }

  private void resetTabBackgrounds() {
    if (VERSION.SDK_INT < VERSION_CODES.JELLY_BEAN) {
      if (keyTab != null)
        keyTab.setBackgroundDrawable(getDrawableCompat(R.drawable.btn_txt_tab_select));
      if (fontTab != null)
        fontTab.setBackgroundDrawable(getDrawableCompat(R.drawable.btn_txt_tab_select));
    } else {
      if (keyTab != null)
        keyTab.setBackground(getDrawableCompat(R.drawable.btn_txt_tab_select));
      if (fontTab != null)
        fontTab.setBackground(getDrawableCompat(R.drawable.btn_txt_tab_select));
    }
  }

  private Drawable getDrawableCompat (int DrawableId) {
    // The two-argument getDrawable takes a theme; passing null applies none.
    if(VERSION.SDK_INT > VERSION_CODES.LOLLIPOP_MR1){
      return getResources().getDrawable(DrawableId, null);
    }
    return getResources().getDrawable(DrawableId);
  }

  @Override
  @SuppressLint("InflateParams")
  public void onClick(View view) {
    // Done shares a branch with the right icon, and each tab shares one with its button, so either
    // view of a pair has the same effect.
    switch (view.getId()) {
      case R.id.rightIcon:
      case R.id.btn_done:
        // Empty text shows a toast and leaves the editor open instead of notifying the listener.
        if (editText.getText() != null && !editText.getText().toString().equals("")) {
          notifyTextEdited();
        } else {
          Toast.makeText(
              getActivity(),
              getResources().getString(R.string.pl_s_add_text),
              Toast.LENGTH_SHORT).show();
        }
        break;

      case R.id.llKey:
      case R.id.btn_key:
        viewPager.setCurrentItem(0, true);
        // Moves to page 0 before showing the keyboard, because the page listener closes it on any
        // other page.
        showKeyboard(inputManager, editText);
        highlightTab(1);
        break;

      case R.id.llFont:
      case R.id.btn_font:
        viewPager.setCurrentItem(1, true);
        highlightTab(2);
        break;

      case R.id.addTxtEditText:
        viewPager.setCurrentItem(0, true);
        break;

      default:
        break;
    }
  }

  /**
   * Receives the field itself, so the caller can read its text, typeface and paint.
   */
  public interface OnTextEditedListener {
    void onTextEdited(BackAwareEditText editText);
  }
}
