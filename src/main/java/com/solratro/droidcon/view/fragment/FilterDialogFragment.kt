/*
 * Shows a dialog with one toggleable row per TalksFilter and reports each change back to a
 * callback. newInstance stores the list in the arguments. onCreate reads it back and casts
 * targetFragment to FilterTalksCallback, so the caller must set a target fragment that implements
 * that interface before showing the dialog. onCreateDialog builds the rows through setupViews and
 * setupButton. Each row click flips that filter's isChecked in place, redraws its check mark and
 * sends the whole list to the callback, and onDismiss sends the list once more.
 */
package com.solratro.droidcon.view.fragment

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.CheckedTextView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.solratro.droidcon.R
import com.solratro.droidcon.model.TalksFilter
import com.solratro.droidcon.utils.LevelColorUtils

/***
 * FilterFragmentDialog used for displaying and handling the filters
 */
class FilterDialogFragment : DialogFragment() {

    companion object {
        /**
         * Key under which newInstance stores the filter list and onCreate reads it.
         */
        private const val FILTER_LIST_KEY = "filterList"
        private const val EXTRA_BOLD = "fonts/Montserrat-ExtraBold.ttf"

        fun newInstance(filterList: ArrayList<TalksFilter>): FilterDialogFragment {
            val fragment = FilterDialogFragment()
            val args = Bundle()
            args.putParcelableArrayList(FILTER_LIST_KEY, filterList)
            fragment.arguments = args
            return fragment
        }

        /**
         * Passed to the textSize setter, which treats the value as scaled pixels.
         */
        private const val toggleButtonTextSize = 15f
    }

    private lateinit var dialogLinearLayout: LinearLayout
    /**
     * Row click listeners mutate the isChecked flags of these entries directly, and the whole list
     * is handed to the callback.
     */
    private lateinit var talkFilterList: MutableList<TalksFilter>
    private lateinit var callback: FilterTalksCallback

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments or no stored list, this falls back to an empty list, so the dialog
        // shows no rows.
        talkFilterList =
            arguments?.getParcelableArrayList<TalksFilter>(FILTER_LIST_KEY) ?: arrayListOf()
        // A null target, or one that does not implement FilterTalksCallback, makes this cast fail.
        this.callback = targetFragment as FilterTalksCallback
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The dialog already exists here because DialogFragment calls onCreateDialog earlier.
        // These steps pin the dialog to the top of the screen, stretch it to full width and
        // request a visible soft keyboard.
        dialog?.window?.setGravity(Gravity.TOP)
        val window = dialog?.window
        val wlp = window?.attributes
        wlp?.width = ViewGroup.LayoutParams.MATCH_PARENT  //set the width to full width
        wlp?.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
        dialog?.window?.attributes = wlp
        return super.onCreateView(inflater, container, savedInstanceState)

    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val layout = setupViews()

        val alertDialogBuilder = AlertDialog.Builder(activity!!)
        alertDialogBuilder.setView(layout)
        return alertDialogBuilder.create()
    }

    /**
     * Returns the inflated root with one CheckedTextView per filter appended, in list order, to
     * its inner LinearLayout.
     */
    private fun setupViews(): RelativeLayout {
        val layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        // Integer resources are passed straight through as pixel margins, with no density
        // conversion. All rows share this single params object.
        layoutParams.setMargins(
            resources.getInteger(R.integer.I32),
            resources.getInteger(R.integer.I24),
            resources.getInteger(R.integer.I32),
            resources.getInteger(R.integer.I16)
        )

        val layout =
            activity?.layoutInflater?.inflate(R.layout.fragment_filter_dialog, null) as RelativeLayout

        dialogLinearLayout = layout.findViewById(R.id.linearLayout)

        // Each row's index is passed along so its click listener can write back to the same list
        // position.
        for (index in 0 until talkFilterList.size) {
            val talksFilter = talkFilterList[index]
            val checkedTextView = setupButton(talksFilter, layoutParams, index)
            dialogLinearLayout.addView(checkedTextView)
        }

        return layout
    }

    private fun setupButton(
        talksFilter: TalksFilter,
        layoutParams: LinearLayout.LayoutParams,
        talksFilterIndex: Int
    ): CheckedTextView {
        val checkedTextView = CheckedTextView(context)

        checkedTextView.run {
            isChecked = talksFilter.isChecked
            text = talksFilter.talkLevel
            textSize = toggleButtonTextSize
            isAllCaps = false
            typeface = Typeface.createFromAsset(this@FilterDialogFragment.context?.assets, EXTRA_BOLD)
            setPadding(
                resources.getInteger(R.integer.I16),
                resources.getInteger(R.integer.I8),
                resources.getInteger(R.integer.I16),
                resources.getInteger(R.integer.I8)
            )
            this.layoutParams = layoutParams

            // If LevelColorUtils returns no color for this level, the row keeps its default text
            // color.
            this@FilterDialogFragment.context?.let { safeContext ->
                val color = LevelColorUtils.getColorBySessionLevel(safeContext, talksFilter.talkLevel)
                color?.let { this.setTextColor(it) }
            }

            // The initial check mark mirrors the stored state, and the click listener keeps it in
            // step afterwards.
            setCheckMarkDrawable(
                if (talksFilter.isChecked) {
                    android.R.drawable.checkbox_on_background
                } else {
                    android.R.drawable.checkbox_off_background
                }
            )

            // Resolves the theme's selectableItemBackground so the row shows touch feedback when
            // pressed.
            val value = TypedValue()
            this@FilterDialogFragment.context!!.theme.resolveAttribute(
                android.R.attr.selectableItemBackground, value, true
            )
            setBackgroundResource(value.resourceId)

            setOnClickListener {
                // Clearing the tint list before swapping the drawable keeps the checkbox image
                // from being recolored.
                talksFilter.isChecked = !talksFilter.isChecked
                checkMarkTintList = null

                setCheckMarkDrawable(
                    if (talksFilter.isChecked) {
                        android.R.drawable.checkbox_on_background
                    } else {
                        android.R.drawable.checkbox_off_background
                    }
                )

                talkFilterList[talksFilterIndex] = talksFilter
                // Every toggle is reported immediately, so the callback sees changes while the
                // dialog is still open.
                callback.filterTalks(talkFilterList)
            }
        }

        return checkedTextView
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Dismissing the dialog reports the final state once more, even if nothing was toggled.
        callback.filterTalks(talkFilterList)
    }
}
