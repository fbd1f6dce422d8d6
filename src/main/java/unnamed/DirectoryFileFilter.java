/*
 * Swing file filter that defers to its chooser: in directories-only mode only directories pass,
 * otherwise every file passes.
 */
package unnamed;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class DirectoryFileFilter extends FileFilter {

	/**
	 * Stored by the constructor but not read by accept, which consults only chooser.
	 */
	FileChooserDialog acceptAll;

	FileChooserDialog chooser;

	@Override
	public final boolean accept(final File file) {
		try {
			if (this.chooser.isDirectoriesOnly(564359284) && file.isDirectory()) {
				return true;
			} else {
				return this.chooser.isDirectoriesOnly(842824305) ? false : true;
			}
		} catch (final RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(20103) + ')');
		}
	}

	@Override
	public final String getDescription() {
		return null;
	}

	DirectoryFileFilter(final FileChooserDialog acceptAll, final FileChooserDialog chooser) {
		this.acceptAll = acceptAll;
		this.chooser = chooser;
	}


}
