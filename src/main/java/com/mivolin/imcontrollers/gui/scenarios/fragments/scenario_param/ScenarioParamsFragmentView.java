/*
 * Fragment that lets the user edit a scenario's title and apply it, acting as the passive view for
 * ScenarioParamsFragmentPresenter. newInstance stores the scenario key in the arguments.
 * onCreateView reads the key back, builds the presenter against the host ScenarioActivityView's
 * presenter, inflates the layout, wires the apply button and the title field, then has the
 * presenter load the title. Each real change in the title field is reported to the presenter,
 * which calls onScenarioTitleChanged to set the text and cursor. The presenter reads the final
 * title through getTitleOfScenario when Apply is pressed.
 */
package com.mivolin.imcontrollers.gui.scenarios.fragments.scenario_param;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.utils.VibrateHelper;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.scenarios.ScenarioActivityView;

public class ScenarioParamsFragmentView
    extends Fragment
    implements IScenarioParamsFragmentView {

  // ключ аргумента с ключом сценария
  private static final String SCENARIO_KEY = "scenario_key";

  //========================================================================================
  // data
  //========================================================================================
  // presenter
  private ScenarioParamsFragmentPresenter mPresenter;
  // view items
  private View fragmentView;
  /**
   * Assigned in initEditTextTitle, so the IScenarioParamsFragmentView methods need onCreateView to
   * have run first.
   */
  private EditText etTitle;

  //========================================================================================
  // constructor
  //========================================================================================
  public static ScenarioParamsFragmentView newInstance(String keyOfScenario) {
    // 1
    Bundle args = createArguments(keyOfScenario);
    // 2
    ScenarioParamsFragmentView fragment = new ScenarioParamsFragmentView();
    // Passing the key through the arguments Bundle lets it come back when the framework recreates
    // the fragment with its no-argument constructor.
    fragment.setArguments(args);

    return fragment;
  }

  //------------------------------------------------------------------------------------------
  // создание аргументов для фрагмента
  //------------------------------------------------------------------------------------------
  private static Bundle createArguments(String keyOfScenario) {
    // 1
    Bundle args = new Bundle();
    args.putString(SCENARIO_KEY, keyOfScenario);
    // 2
    return args;
  }

  //========================================================================================
  // implements Fragment
  //========================================================================================
  @Override
  public View onCreateView(LayoutInflater inflater,
                           ViewGroup container,
                           Bundle savedInstanceState) {
    // 1
    initInnerObjects();

    // 2
    fragmentView = inflater.inflate(R.layout.fragment_scenario_params, container, false);

    // 3
    initViewObjects();

    // 4
    mPresenter.init();

    // The presenter's init has already run, so the returned view already shows the stored title
    // with the cursor at its end.
    return fragmentView;
  }

  /**
   * Must run before the layout is wired, because the click and text listeners call mPresenter. The
   * cast requires the host activity to be a ScenarioActivityView; any other host throws
   * ClassCastException.
   */
  private void initInnerObjects() {
    // 1
    String keyOfScenario = getKeyOfScenarioFromArguments();
    // 2
    mPresenter = new ScenarioParamsFragmentPresenter(this, ((ScenarioActivityView) getActivity()).getPresenter(), keyOfScenario);
  }

  /**
   * Relies on the fragment having been created through newInstance; without arguments,
   * getArguments() returns null here.
   */
  private String getKeyOfScenarioFromArguments() {
    // 1
    return getArguments().getString(SCENARIO_KEY);
  }

  //------------------------------------------------------------------------------------------
  // определить кнопки и списки
  //------------------------------------------------------------------------------------------
  private void initViewObjects() {
    // 1
    initButApply();
    // 2
    initEditTextTitle();
  }

  private void initButApply() {
    // 1
    View button = fragmentView.findViewById(R.id.but_params_scenario_apply);
    button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The presenter reads the title, hands it to the activity presenter and has this fragment
        // closed.
        mPresenter.onClickApply();
      }
    });
  }

  private void initEditTextTitle() {
    // 1
    etTitle = (EditText) fragmentView.findViewById(R.id.et_params_scenario_title);
    etTitle.addTextChangedListener(createTextWatcherForTitle());
    // etFocusChangeListener is set by a field initializer, so it already exists when this runs.
    etTitle.setOnFocusChangeListener(etFocusChangeListener);
  }

  // фокус на EditText - должны показать клавиатуру
  private View.OnFocusChangeListener etFocusChangeListener = new View.OnFocusChangeListener() {
    // Acts only on gaining focus: calls VibrateHelper.vibrateIfNecessary, then asks for the soft
    // keyboard for the focused field.
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
      // 1
      if (hasFocus) {
        // 2
        VibrateHelper.vibrateIfNecessary();
        // 3
        showSoftKeyboard(v);
      }
    }
  };

  // открыть клавиатуру
  private void showSoftKeyboard(View view) {
    // 1
    InputMethodManager imm = (InputMethodManager) AppCore.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    // getSystemService may return null, in which case no keyboard is requested; SHOW_IMPLICIT asks
    // for the keyboard without forcing it.
    if (imm != null) {
      imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }
  }

  private TextWatcher createTextWatcherForTitle() {
    // 1
    return new TextWatcher() {

      // Starts empty, so the first setText of the stored title counts as a change and reaches the
      // presenter.
      String prevTitle = "";
      int indexOfCursor = 0;

      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        prevTitle = s.toString();
        // Cursor lands after the inserted text: typing one character at index 4 gives start 4 and
        // after 1, so 5; a deletion has after 0, leaving the cursor at start.
        indexOfCursor = start + after;
      }

      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        // 1
        String title = s.toString();
        // 2
        if (!prevTitle.equals(title)) {
          // Only real changes reach the presenter; the echo that comes back finds the field
          // already equal, so it only moves the cursor and raises no new change.
          mPresenter.onUserTryChangeScenarioTitle(prevTitle, title, indexOfCursor);
        }
      }
    };
  }

  //========================================================================================
  // implements IScenarioParamsFragmentView
  //========================================================================================
  public void onScenarioTitleChanged(String value, int cursorPos) {
    // 1
    try {
      // Text is replaced only when it differs, since setText fires the watcher again. Any
      // exception from setText or setSelection, such as a cursor position past the end of the
      // text, is caught and ignored.
      if (!value.equals(etTitle.getText().toString())) {
        etTitle.setText(value);
      }
      // set cursor position
      etTitle.setSelection(cursorPos);
    } catch (Exception e) {}
  }

  /**
   * Read straight from the field, so it reflects the user's current edit, not the stored title.
   */
  @Override
  public String getTitleOfScenario() {
    // 1
    return etTitle.getText().toString();
  }

}
