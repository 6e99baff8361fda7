/*
 * Collects up to four digits from the keypad into input and mirrors them into the dot view after
 * each change. When the fourth digit arrives, the string is compared with the "password" entry in
 * AppPreferences. A match posts the "Authentication" result of true to the parent. A mismatch
 * shows the wrong-PIN tip and clears the dots. Either way input then starts empty again.
 */
package com.fenvaro.notes.encryption.applock

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import co.video.videoplayer.R
import co.video.videoplayer.databinding.FragmentAddPinBinding
import com.fenvaro.notes.encryption.prefs.AppPreferences

/** The lock screen's PIN page: four digits equal to the stored PIN unlock. */
class NotesAppLockPinFragment : Fragment() {
    /**
     * Inflated without a parent from the fragment's own layoutInflater; the fragment manager adds
     * the returned root to the container.
     */
    private val binding by lazy { FragmentAddPinBinding.inflate(layoutInflater) }
    private val input = StringBuilder()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        binding.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding.titleTv.setText(R.string.fenvaro_notes_enter_pin)
        binding.setNumberTipDescTv.visibility = View.INVISIBLE
        val keys = listOf(
            binding.number0Layout, binding.number1Layout, binding.number2Layout, binding.number3Layout,
            binding.number4Layout, binding.number5Layout, binding.number6Layout, binding.number7Layout,
            binding.number8Layout, binding.number9Layout,
        )
        // A key's position in keys is the digit it types, so number0Layout types 0 and
        // number9Layout types 9.
        keys.forEachIndexed { digit, key -> key.setOnClickListener { inputDigit(digit) } }
        binding.numberDeleteLayout.setOnClickListener {
            if (input.isNotEmpty()) {
                input.deleteCharAt(input.length - 1)
                binding.numberPasswordInput.setInput(input.toString(), false)
            }
        }
    }

    private fun inputDigit(digit: Int) {
        // Keeps input at four characters at most.
        if (input.length == 4) return
        input.append(digit)
        binding.numberPasswordInput.setInput(input.toString(), false)
        if (input.length < 4) return
        // Compared as text, so "0123" matches only a stored "0123", leading zero included. A
        // missing stored PIN is null and never matches.
        if (input.toString() == AppPreferences.sharedPreferences.getString("password", null)) {
            parentFragmentManager.setFragmentResult("Authentication", bundleOf("Authentication" to true))
        } else {
            binding.setNumberTipDescTv.setText(R.string.fenvaro_notes_wrong_pin)
            binding.setNumberTipDescTv.visibility = View.VISIBLE
            binding.numberPasswordInput.clear()
        }
        // Cleared after both outcomes, so the next tap begins a new four-digit entry.
        input.clear()
    }
}
