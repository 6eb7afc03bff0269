/*
 * Verification states a library file can show; files start at NONE.
 */
package io.github.lorvovik.emuhelper.ui.library

enum class VerifyState { NONE, RUNNING, MATCH, MISMATCH, NO_REFERENCE, ERROR }
