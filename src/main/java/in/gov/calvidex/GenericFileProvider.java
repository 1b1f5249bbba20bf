/*
 * Subclasses the AndroidX FileProvider and adds no behaviour of its own.
 */
package in.gov.calvidex;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
