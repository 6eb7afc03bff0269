/*
 * Declares only an empty final class, with no members and no behavior.
 */
package io.github.lorvovik.emuhelper;

public final class EmuHelperApplication_ComponentTreeDeps {
}
