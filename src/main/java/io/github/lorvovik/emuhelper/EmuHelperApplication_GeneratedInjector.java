/*
 * Implemented by SingletonC, whose generated method injects the fields of an EmuHelperApplication
 * instance.
 */
package io.github.lorvovik.emuhelper;

public interface EmuHelperApplication_GeneratedInjector {
  void injectEmuHelperApplication(EmuHelperApplication emuHelperApplication);
}
