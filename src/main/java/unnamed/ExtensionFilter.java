/*
 * Accepts a file name only when it ends with the stored suffix, case-sensitively; the directory
 * argument is ignored.
 */
package unnamed;

import java.io.File;
import java.io.FilenameFilter;

final class ExtensionFilter implements FilenameFilter {
  final String extension;

  ExtensionFilter(String extension) {
    this.extension = extension;
  }

  @Override
  public boolean accept(File dir, String name) {
    return name.endsWith(extension);
  }
}
