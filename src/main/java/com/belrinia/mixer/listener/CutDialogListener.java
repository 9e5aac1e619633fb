package com.belrinia.mixer.listener;

/**
 * Answers from a RenameDialog. The dialog never dismisses itself on OK: the listener dismisses it
 * once it accepts the name.
 */
public interface CutDialogListener {

    /** The trimmed name is not empty and holds none of the characters a file name can't hold. */
    void onNameConfirmed(String name);

    /** The cancel button was pressed. */
    void onCloseDialog();

    /**
     * The trimmed name was empty.
     */
    void onNameEmpty();

    /**
     * The name held a character a file name can't hold.
     */
    void onNameInvalid();
}
