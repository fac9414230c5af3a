/*
 * Localizes the Swing file chooser by writing translated strings into the UIManager defaults under
 * FileChooser.* keys. ui() reads each string through getString, which takes it from the
 * ResourceBundle held by the Language singleton. Language.initInstance therefore has to run first,
 * or getString fails with a NullPointerException. Each UIManager key is the bundle key with
 * "FileChooser." in front, so the bundle file and this list must stay in step. Call ui() before
 * building file choosers, since a chooser reads these defaults when its UI is installed.
 */
package com.velrerix.reporter.res;

import com.velrerix.reporter.res.lang.Language;

import javax.swing.UIManager;

/**
 * Локализация системных сообщений FileChooser
 */
public class FileChooserLocation {
    
    /**
     * Every call overwrites each default, so calling it again after the bundle changes replaces
     * the earlier text. ResourceBundle.getString throws MissingResourceException for an absent
     * key. One missing entry therefore stops ui() partway, leaving the keys before it set and the
     * rest at their previous values.
     */
    public static void ui(){
       
        // Example of the mapping: UIManager key FileChooser.acceptAllFileFilterText takes its text
        // from bundle key acceptAllFileFilterText.
        UIManager.put("FileChooser.acceptAllFileFilterText",getString("acceptAllFileFilterText"));
        UIManager.put("FileChooser.cancelButtonText", getString("cancelButtonText"));
        UIManager.put("FileChooser.cancelButtonToolTipText", getString("cancelButtonToolTipText"));
        UIManager.put("FileChooser.deleteFileButtonText", getString("deleteFileButtonText"));
        UIManager.put("FileChooser.deleteFileButtonToolTipText", getString("deleteFileButtonToolTipText"));
        UIManager.put("FileChooser.detailsViewButtonAccessibleName", getString("detailsViewButtonAccessibleName"));
        UIManager.put("FileChooser.detailsViewButtonToolTipText", getString("detailsViewButtonToolTipText"));
        UIManager.put("FileChooser.directoryDescriptionText", getString("directoryDescriptionText"));
        UIManager.put("FileChooser.directoryOpenButtonText", getString("directoryOpenButtonText"));
        UIManager.put("FileChooser.directoryOpenButtonToolTipText", getString("directoryOpenButtonToolTipText"));
        UIManager.put("FileChooser.enterFilenameLabelText", getString("enterFilenameLabelText"));
        UIManager.put("FileChooser.fileDescriptionText", getString("fileDescriptionText"));
        UIManager.put("FileChooser.fileNameLabelText", getString("fileNameLabelText"));
        UIManager.put("FileChooser.filesLabelText", getString("filesLabelText"));
        UIManager.put("FileChooser.filesOfTypeLabelText", getString("filesOfTypeLabelText"));
        UIManager.put("FileChooser.filterLabelText", getString("filterLabelText"));
        UIManager.put("FileChooser.foldersLabelText", getString("foldersLabelText"));
        UIManager.put("FileChooser.folderNameLabelText", getString("folderNameLabelText"));
        UIManager.put("FileChooser.helpButtonText", getString("helpButtonText"));
        UIManager.put("FileChooser.helpButtonToolTipText", getString("helpButtonToolTipText"));
        UIManager.put("FileChooser.homeFolderAccessibleName", getString("homeFolderAccessibleName"));
        UIManager.put("FileChooser.homeFolderToolTipText", getString("homeFolderToolTipText"));
        UIManager.put("FileChooser.listViewButtonAccessibleName", getString("listViewButtonAccessibleName"));
        UIManager.put("FileChooser.listViewButtonToolTipText", getString("listViewButtonToolTipText"));
        UIManager.put("FileChooser.lookInLabelText", getString("lookInLabelText"));
        UIManager.put("FileChooser.newFolderAccessibleName", getString("newFolderAccessibleName"));
        UIManager.put("FileChooser.newFolderButtonText", getString("newFolderButtonText"));
        UIManager.put("FileChooser.newFolderButtonToolTipText", getString("newFolderButtonToolTipText"));
        UIManager.put("FileChooser.newFolderDialogText", getString("newFolderDialogText"));
        UIManager.put("FileChooser.newFolderErrorSeparator", getString("newFolderErrorSeparator"));
        UIManager.put("FileChooser.newFolderErrorText", getString("newFolderErrorText"));
        UIManager.put("FileChooser.newFolderToolTipText", getString("newFolderToolTipText"));
        UIManager.put("FileChooser.openButtonText", getString("openButtonText"));
        UIManager.put("FileChooser.openButtonToolTipText", getString("openButtonToolTipText"));
        UIManager.put("FileChooser.openDialogTitleText", getString("openDialogTitleText"));
        // These newFolder keys carry extra dotted parts, and the bundle keys keep them, so the
        // bundle needs entries named other.newFolder and win32.newFolder.subsequent, not just the
        // last segment.
        UIManager.put("FileChooser.other.newFolder", getString("other.newFolder"));
        UIManager.put("FileChooser.other.newFolder.subsequent", getString("other.newFolder.subsequent"));
        UIManager.put("FileChooser.win32.newFolder", getString("win32.newFolder"));
        UIManager.put("FileChooser.win32.newFolder.subsequent", getString("win32.newFolder.subsequent"));
        UIManager.put("FileChooser.pathLabelText", getString("pathLabelText"));
        UIManager.put("FileChooser.renameFileButtonText", getString("renameFileButtonText"));
        UIManager.put("FileChooser.renameFileButtonToolTipText", getString("renameFileButtonToolTipText"));
        UIManager.put("FileChooser.renameFileDialogText", getString("renameFileDialogText"));
        UIManager.put("FileChooser.renameFileErrorText", getString("renameFileErrorText"));
        UIManager.put("FileChooser.renameFileErrorTitle", getString("renameFileErrorTitle"));
        UIManager.put("FileChooser.saveButtonText", getString("saveButtonText"));
        UIManager.put("FileChooser.saveButtonToolTipText", getString("saveButtonToolTipText"));
        UIManager.put("FileChooser.saveDialogTitleText", getString("saveDialogTitleText"));
        UIManager.put("FileChooser.saveInLabelText", getString("saveInLabelText"));
        UIManager.put("FileChooser.updateButtonText", getString("updateButtonText"));
        UIManager.put("FileChooser.updateButtonToolTipText", getString("updateButtonToolTipText"));
        UIManager.put("FileChooser.upFolderAccessibleName", getString("upFolderAccessibleName"));
        UIManager.put("FileChooser.upFolderToolTipText", getString("upFolderToolTipText"));
    }

    /**
     * Looks the key up in the bundle that Language loaded for its locale. Language.getInstance()
     * returns null until initInstance has run, so calling this earlier throws
     * NullPointerException.
     */
    private static String getString(String key){ return Language.getInstance().getMessages().getString(key); }
    
}
