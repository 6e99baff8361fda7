/*
 * Hosts the fingerprint, pattern and PIN registration screens as child fragments swapped under a
 * row of tabs, and reacts to the results they report. onViewCreated chooses the first tab. It uses
 * the activity's "register_type" extra when present and hides the bottom menu in that case.
 * Otherwise it shows fingerprint when the hardware exists and strong biometrics are usable,
 * falling back to pattern, and a non-null pendingTag overrides either default. showRegisterTab
 * removes the current child, adds or reshows the requested one, records currentTag and underlines
 * the matching tab. Two fragment result listeners handle "open_encryption_settings" and
 * "requestKey" events, which show timed dialogs and toggle the bottom menu.
 */
package com.fenvaro.notes.encryption.ui.fragment.register

import android.content.pm.PackageManager
import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.biometric.BiometricManager
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import co.video.videoplayer.R
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import com.fenvaro.notes.encryption.utils.FragmentUtils
import com.fenvaro.notes.encryption.style.CardHelper
import co.video.videoplayer.databinding.FragmentSetPasswordBinding

class SetPasswordFragment : Fragment(), View.OnClickListener {
    private val binding by lazy { FragmentSetPasswordBinding.inflate(layoutInflater) }
    /**
     * Empty until the first showRegisterTab call; while empty, there is no current child to
     * remove.
     */
    private var currentTag: String = ""
    private var pendingTag: String? = null
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val fingerprintTag = "fragment_tag_fingerprint"
        val patternTag = "fragment_tag_pattern"
        val pinTag = "fragment_tag_pin"
        FragmentUtils.removeOthers(childFragmentManager, fingerprintTag, patternTag, pinTag)
        // An unrecognised "register_type" value shows no tab, but the bottom menu is still hidden.
        if (requireActivity().intent.hasExtra("register_type")) {
            val registerType = requireActivity().intent.getStringExtra("register_type")
            if (registerType == "register_pattern") {
                showRegisterTab(patternTag)
            } else if (registerType == "register_pin") {
                showRegisterTab(pinTag)
            }
            binding.bottomMenuLayout.visibility = View.GONE
        } else {
            val context = requireContext()
            val hasFingerprintHardware =
                context.packageManager.hasSystemFeature(PackageManager.FEATURE_FINGERPRINT)
            val canAuthenticateStatus = BiometricManager.from(
                context
            )
                .canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG)
            // Both checks must pass. canAuthenticate returns BIOMETRIC_SUCCESS only when a strong
            // biometric is enrolled and usable, and otherwise the fingerprint tab is hidden.
            if (hasFingerprintHardware && canAuthenticateStatus == BiometricManager.BIOMETRIC_SUCCESS) {
                binding.fingerprintLayout.visibility = View.VISIBLE
                showRegisterTab(pendingTag ?: fingerprintTag)
            } else {
                binding.fingerprintLayout.visibility = View.GONE
                showRegisterTab(pendingTag ?: patternTag)
            }
        }

        CardHelper.setStyle(7, binding.fingerprintLayout, false)
        CardHelper.setStyle(7, binding.patternLayout, false)
        CardHelper.setStyle(7, binding.pinLayout, false)

        childFragmentManager.setFragmentResultListener(
            "open_encryption_settings", viewLifecycleOwner
        ) { _, bundle ->
            val restart = bundle.getBoolean("restart", false)
            // When restart is false, the user moves on to encryption_fragment with back set. When
            // it is true, the fingerprint child is dropped and currentTag is shown again. If that
            // tag is the fingerprint tab, a fresh instance is added, because the early return in
            // showRegisterTab needs the fragment to still exist.
            if (!restart) {
                findNavController().navigate(R.id.encryption_fragment, bundleOf("back" to true))
            } else {
                childFragmentManager.findFragmentByTag(fingerprintTag)?.let { fragment ->
                    FragmentUtils.remove(childFragmentManager, fragment)
                }
                showRegisterTab(currentTag)
            }
        }
        childFragmentManager.setFragmentResultListener(
            "requestKey", viewLifecycleOwner
        ) { _, bundle ->
            when (bundle.getString("value")) {
                "pattern_tip_dialog" -> {
                    val tag = "fragment_tag_pattern"
                    val patternFragment =
                        childFragmentManager.findFragmentByTag(tag) as? AddPatternFragment
                    // An existing pattern child is reset at once. If there is none, the pattern
                    // tab is created and, after 500 ms, looked up by tag again and reset.
                    patternFragment?.resetPattern()
                    BaseDialogFragment.newInstance(
                        DialogInfo(
                            tag = "pattern_tip_dialog",
                            title = getString(R.string.fenvaro_notes_set_pattern_success_tip),
                            time = 3000,
                        ),
                    ).show(childFragmentManager, "pattern_tip_dialog")
                    if (patternFragment == null) {
                        lifecycleScope.launch {
                            showRegisterTab(tag)
                            delay(500)
                            val targetFragment =
                                childFragmentManager.findFragmentByTag(tag) as? AddPatternFragment
                            targetFragment?.resetPattern()
                        }
                    }
                }

                "fingerprint_tip_dialog" -> {
                    BaseDialogFragment.newInstance(
                        DialogInfo(
                            tag = "fingerprint_tip_dialog",
                            title = getString(R.string.fenvaro_notes_set_fag_fingerprint_success_tip),
                            time = 3000,
                        ),
                    ).show(childFragmentManager, "fingerprint_tip_dialog")
                    // Removing the fingerprint child before showRegisterTab forces that call to
                    // add a new instance instead of reshowing the old one.
                    binding.bottomMenuLayout.visibility = View.GONE
                    childFragmentManager.findFragmentByTag(fingerprintTag)?.let { fragment ->
                        FragmentUtils.remove(childFragmentManager, fragment)
                    }
                    showRegisterTab(fingerprintTag)
                }

                "pin_tip_dialog" -> {
                    val tag = "fragment_tag_pin"
                    val pinFragment = childFragmentManager.findFragmentByTag(tag) as? AddPinFragment
                    pinFragment?.resetInput()
                    BaseDialogFragment.newInstance(
                        DialogInfo(
                            tag = "pin_tip_dialog",
                            title = getString(R.string.fenvaro_notes_set_number_password_success_tip),
                            time = 3000,
                        ),
                    ).show(childFragmentManager, "pin_tip_dialog")
                    // Mirrors the pattern case for the PIN child: reset it now, or create the tab
                    // and reset it after 500 ms.
                    if (pinFragment == null) {
                        lifecycleScope.launch {
                            showRegisterTab(tag)
                            delay(500)
                            val targetFragment =
                                childFragmentManager.findFragmentByTag(tag) as? AddPinFragment
                            targetFragment?.resetInput()
                        }
                    }
                }

                "bind_email_dialog" -> {
                    // This dialog is shown with only a tag, without the title and 3000 ms time
                    // that the other tips pass.
                    BaseDialogFragment.newInstance(DialogInfo(tag = "bind_email_dialog"))
                        .show(childFragmentManager, "bind_email_dialog")
                    binding.bottomMenuLayout.visibility = View.GONE
                }

                "bind_email_success_dialog" -> {
                    BaseDialogFragment.newInstance(
                        DialogInfo(
                            tag = "bind_email_success_dialog",
                            title = getString(R.string.fenvaro_notes_bind_email_success_tip),
                            time = 3000,
                        ),
                    ).show(childFragmentManager, "bind_email_success_dialog")
                    binding.bottomMenuLayout.visibility = View.GONE
                }

                "pattern_change_success_dialog" -> {
                    // The three change-success events only bring the bottom menu back.
                    binding.bottomMenuLayout.visibility = View.VISIBLE
                }

                "fingerprint_change_success_dialog" -> {
                    binding.bottomMenuLayout.visibility = View.VISIBLE
                }

                "pin_change_success_dialog" -> {
                    binding.bottomMenuLayout.visibility = View.VISIBLE
                }
            }
        }
        binding.fingerprintLayout.setOnClickListener(this)
        binding.patternLayout.setOnClickListener(this)
        binding.pinLayout.setOnClickListener(this)

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.fingerprint_layout -> showRegisterTab("fragment_tag_fingerprint")
            R.id.pattern_layout -> showRegisterTab("fragment_tag_pattern")
            R.id.pin_layout -> showRegisterTab("fragment_tag_pin")
        }
    }

    private fun showRegisterTab(tag: String) {
        // Tapping the tab that is already showing does nothing, but only while its fragment still
        // exists.
        if (tag == currentTag && childFragmentManager.findFragmentByTag(tag) != null) {
            return
        }
        if (currentTag.isNotEmpty()) {
            val current = childFragmentManager.findFragmentByTag(currentTag)
            if (current != null) {
                FragmentUtils.remove(childFragmentManager, current)
            }
        }
        val fragment = childFragmentManager.findFragmentByTag(tag)
        if (fragment == null) {
            val newFragment = when (tag) {
                "fragment_tag_pattern" -> AddPatternFragment()
                "fragment_tag_pin" -> AddPinFragment()
                else -> AddFingerprintFragment()
            }
            // A "reset" type reaches a child only when it is created; a reused child keeps the
            // arguments it already has.
            if (arguments?.getString("type") == "reset") {
                newFragment.arguments = bundleOf("type" to "reset")
            }
            FragmentUtils.add(childFragmentManager, newFragment, tag)
        } else {
            // A reused pattern or PIN child is cleared before being shown again; a fingerprint
            // child is shown as it is.
            when (fragment) {
                is AddPatternFragment -> {
                    fragment.resetPattern()
                }

                is AddPinFragment -> {
                    fragment.resetInput()
                }
            }
            FragmentUtils.show(childFragmentManager, fragment)
        }
        currentTag = tag
        // Each tab first has its underline bit cleared with AND NOT, keeping its other paint
        // flags, and then only the selected tab gets the bit set again with OR.
        binding.fingerprintTab.paintFlags =
            binding.fingerprintTab.paintFlags and Paint.UNDERLINE_TEXT_FLAG.inv()
        binding.patternTab.paintFlags =
            binding.patternTab.paintFlags and Paint.UNDERLINE_TEXT_FLAG.inv()
        binding.pinTab.paintFlags = binding.pinTab.paintFlags and Paint.UNDERLINE_TEXT_FLAG.inv()
        when (tag) {
            "fragment_tag_fingerprint" -> {
                binding.fingerprintTab.paintFlags =
                    binding.fingerprintTab.paintFlags or Paint.UNDERLINE_TEXT_FLAG
            }

            "fragment_tag_pin" -> {
                binding.pinTab.paintFlags = binding.pinTab.paintFlags or Paint.UNDERLINE_TEXT_FLAG
            }

            "fragment_tag_pattern" -> {
                binding.patternTab.paintFlags =
                    binding.patternTab.paintFlags or Paint.UNDERLINE_TEXT_FLAG
            }
        }
    }

}
