package ru.telbeza.core.foundation.common;

import java.util.Observable;

import ru.telbeza.utils.Translator;

/**
 * A utility class, modeling the status of some potentially error-prone
 * operation. Registered observers are notified whenever the status changes.
 */
public final class Status extends Observable {

    /**
     * A utility class, encapsulating information about a particular error type.
     */
    public static class ErrorType {
        private String info_;

        /**
         * Creates an error type with the specified string information.
         *
         * @param info specifies a string description for the error
         */
        public ErrorType(String info) {
            info_ = info;
        }

        /**
         * Returns the information string associated with this error type.
         *
         * @return the information string associated with this error type
         */
        public final String getInfo() {
            return info_;
        }

        public final void setInfo(String info) {
            info_ = info;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((info_ == null) ? 0 : info_.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (!(obj instanceof ErrorType)) {
                return false;
            }
            ErrorType other = (ErrorType) obj;
            if (info_ == null) {
                if (other.info_ != null) {
                    return false;
                }
            } else if (!info_.equals(other.info_)) {
                return false;
            }
            return true;
        }
    }
    /**
     * A utility class, encapsulating information about a particular warning type.
     */
    public static class WarningType extends ErrorType {
        public WarningType(String info) {
            super(info);
        }
    }
    /**
     * Thrown when a client tries to modify an immutable status object.
     */
    private static class IllegalModificationException extends
            RuntimeException {
        private static final long serialVersionUID = 4571099193415819834L;

        IllegalModificationException() {
            super("Illegal attempt to modify an immutable Status");
        }
    }

    /**
     * An unspecified failure had occurred.
     */
    @Deprecated
    @SuppressWarnings("deprecation")
    public static final Status DEFAULT_FAILURE = createUnmutableStatus("Failed");
    /**
     * Indicates a success.
     */
    @Deprecated
    @SuppressWarnings("deprecation")
    public static final Status DEFAULT_SUCCESS = createUnmutableStatus("OK");
    /**
     * A status for a working operation.
     */
    @Deprecated
    @SuppressWarnings("deprecation")
    public static final Status DEFAULT_WORKING = createUnmutableStatus("Working");
    /**
     * A status for an initializing object.
     */
    @Deprecated
    @SuppressWarnings("deprecation")
    public static final Status DEFAULT_INITIALIZING = createUnmutableStatus("Initializing");

    /**
     * The parameter was having an illegal value.
     */
    public static final ErrorType ILLEGAL_PARAMETER = new ErrorType(
            Translator.translate("ILLEGAL_PARAMETER"));
    /**
     * No selection in the given context is specified.
     */
    public static final ErrorType EMPTY_SELECTION = new ErrorType("NO_SELECTION");
    /**
     * Wrong or missing configuration.
     */
    public static final ErrorType CONFIGURATION_ERROR = new ErrorType("CONFIGURATION_ERROR");
    /**
     * Authorization failure to work with a resource.
     */
    public static final ErrorType UNAUTHORIZED_ACCESS = new ErrorType(
            Translator.translate("UNAUTHORIZED_ACCESS"));
    /**
     * Unauthorized to create a resource.
     */
    public static final ErrorType UNAUTHORIZED_CREATION = new ErrorType(
            Translator.translate("UNAUTHORIZED_TO_CREATE_A_NEW_RESOURCE"));
    /**
     * Unauthorized to read a resource.
     */
    public static final ErrorType UNAUTHORIZED_READ = new ErrorType(
            Translator.translate("UNAUTHORIZED_TO_READ_THE_RESOURCE"));
    /**
     * Unauthorized to write to a resource, that was requested to be manipulated.
     */
    public static final ErrorType UNAUTHORIZED_WRITE = new ErrorType(
            Translator.translate("UNAUTHORIZED_TO_WRITE_THE_RESOURCE"));
    /**
     * I/O error while handling a resource.
     */
    public static final ErrorType IO_ERROR = new ErrorType(
            Translator.translate("AN_IO_ERROR_OCCURRED"));
    /**
     * Gives information about an execution timeout.
     */
    public static final ErrorType TIMEOUT = new ErrorType(
            Translator.translate("THE_OPERATION_TIMED_OUT"));
    /**
     * The requested operation was interrupted.
     */
    public static final ErrorType INTERRUPTED_OPERATION = new ErrorType(
            Translator.translate("THE_OPERATION_WAS_PREMATURELY_INTERRUPTED"));
    /**
     * The requested operation was not authorized.
     */
    public static final ErrorType UNAUTHORIZED_OPERATION = new ErrorType(
            Translator.translate("UNAUTHORIZED_OPERATION"));

    /**
     * The most common status for errors when the error type is not known.
     */
    public static final ErrorType UNSPECIFIED_ERROR = new ErrorType(
            Translator.translate("ERROR"));

    /**
     * No object or resource was found for a requested operation.
     */
    public static final ErrorType RESOURCE_NOT_FOUND = new ErrorType(
            Translator.translate("THE_RESOURCE_DOESNT_EXIST"));

    /**
     * Shows that some objects/data is about to be overwritten.
     */
    public static final WarningType RESOURCE_OVERWRITING = new WarningType(
            Translator.translate("RESOURCE_OVERWRITTING"));

    private boolean              mutable_;
    private boolean              ok_;
    private boolean              working_;
    private boolean              initializing_;
    private boolean              interrupted_;
    private boolean              failed_;
    private String               shortMsg_;
    private String               detailedHTMLMsg_;
    private float                progress_;                          // 0 - 1
    private ErrorType            errorType_;
    private WarningType          warningType_;
    private Throwable            throwable_;

    static {
        // Static fields initialize in textual order, so the four default statuses already exist
        // here; the Impl setters skip the mutability check and are the only way to give the
        // immutable defaults their flags.
        DEFAULT_SUCCESS.setSuccessImpl(true);
        DEFAULT_FAILURE.setSuccessImpl(false);
        DEFAULT_INITIALIZING.setSuccessImpl(false);
        // Leaves DEFAULT_WORKING with progress 0, working set and both ok and failed cleared.
        DEFAULT_WORKING.setProgressImpl(0);
    }
        /**
     * Creates an unmutable status.
     *
     * @param shortMsg the short message to initialize the underlying status
     * @return the newly created status object
     */
    private static Status createUnmutableStatus(String shortMsg) {
        Status result = new Status(shortMsg);
        // Cleared after construction because the constructor's setShortMsg call would throw on an
        // immutable status.
        result.mutable_ = false;
        return result;
    }

    /**
     * Creates a status from a condition: an OK status if the condition is
     * true, otherwise a failure status with an unknown error message of the
     * unspecified error type.
     *
     * @param condition the condition to test
     * @return the newly created status object
     */
    public static Status fromCondition(boolean condition) {
        // The failure message is translated here and then translated again by fromError.
        return condition ? fromSuccess() : fromErrorType(Translator
                .translate("UNKNOWN_ERROR"), UNSPECIFIED_ERROR);
    }

    /**
     * Converts the specified Throwable object to a failure Status object.
     * The exception message is used as the status message, or the simple
     * class name of the exception if it has no message.
     * <p>
     * The origin exception is reachable by using the
     * <code>Status.getSourceException()</code> method.
     *
     * @param exception the non-null exception to convert to a status object
     * @return the newly created status object
     */
    public static Status fromException(Throwable exception) {
        String msg = exception.getMessage();
        if (msg == null) {
            msg = exception.getClass().getSimpleName();
        }
        // The exception message goes through Translator like any other error message; a message
        // with no translation key is passed to it as it stands.
        Status result = fromError(msg);
        // Called after fromError has already notified observers; setSourceException itself sends
        // no notification.
        result.setSourceException(exception);
        return result;
    }

    /**
     * Creates a new Status object with the given error message and error type.
     *
     * @param errorMsg may be a non-localized message; it is translated
     * @param errorType the type of the error
     * @return the newly created status object
     */
    public static Status fromErrorType(String errorMsg, ErrorType errorType) {
        Status result = fromError(errorMsg);
        // Set after fromError, because setSuccess(false) keeps a previous error type but
        // setSuccess(true) would clear it; setErrorType sends no notification.
        result.setErrorType(errorType);
        return result;
    }

    /**
     * Constructs a Status that has been set as a failure status.
     *
     * @param message the error message associated with the status
     * @return the newly created status object
     */
    public static Status fromError(String message) {
        Status status = new Status(Translator.translate(message));
        status.setSuccess(false);
        return status;
    }

    /**
     * Constructs an OK Status.
     *
     * @return the newly created status object
     */
    public static Status fromSuccess() {
        // An empty message, so toString shows only "OK".
        Status st = new Status("");
        // setSuccess(true) first sets progress to 1.0, so getProgressPercentage returns 100.
        st.setSuccess(true);
        return st;
    }

    /**
     * Constructs an OK status, marked as successful.
     *
     * @param message the success message associated with the status
     * @return the newly created status object
     */
    public static Status fromSuccess(String message) {
        Status st = new Status(Translator.translate(message));
        st.setSuccess(true);
        return st;
    }

    /**
     * Constructs a note that indicates that a certain operation is working.
     *
     * @return the newly created status object
     */
    public static Status fromWorking() {
        Status st = new Status(Translator.translate("WORKING"));
        st.setWorking(true);
        return st;
    }

    /**
     * Constructs a status
     * that indicates that an initialization of an object is in process.
     *
     * @return the newly created status object
     */
    public static Status fromInitializing() {
        Status st = new Status(Translator.translate("INITIALIZING"));
        st.setInitializing(true);
        return st;
    }
    /**
     * Constructs an OK status with some warning message.
     *
     * @param message the warning message associated with the status
     * @return the newly created status object
     */
    public static Status fromWarning(String message) {
        Status st = new Status(Translator.translate(message));
        // A warning status is also OK; callers tell warnings apart through getWarningType, not
        // isOK.
        st.setSuccess(true);
        st.setWarningType(new WarningType(Translator.translate(message)));
        return st;
    }

    /**
     * Progress starts at 0 and the error type, warning type and source exception start as null; no
     * flag is set, so toString reports "UNSPECIFIED, 0%".
     */
    public Status() {
        mutable_ = true;
        ok_ = false;
        working_ = false;
        initializing_ = false;
        interrupted_ = false;
        failed_ = false;
        shortMsg_ = "";
        detailedHTMLMsg_ = "";
    }

    /**
     * Creates a Status object that contains a short message.
     *
     * @param shortMsg specifies a short description of error
     */
    public Status(String shortMsg) {
        this();
        // Observers cannot be registered before the constructor returns, so this notification
        // reaches nobody.
        this.setShortMsg(shortMsg);
    }

    /**
     * Creates a Status object with a short message and complete description in
     * HTML.
     *
     * @param shortMsg        specifies a short description of error
     * @param detailedHTMLMsg specifies the detailed description of the error
     *                        in HTML
     */
    public Status(String shortMsg, String detailedHTMLMsg) {
        this();
        this.setShortMsg(shortMsg);
        this.setDetailedHTMLMsg(detailedHTMLMsg);
    }

    /**
     * Clears the current state of the status object to an
     * unknown state. If there are observers, they will get the update.
     */
    public synchronized void reset() {
        if (!mutable_)
            throw new IllegalModificationException();

        // Only the ok and failed flags and the messages are cleared; progress, error type, warning
        // type, initializing and interrupted keep their values. setSuccess(false) already
        // notifies, so observers get this update twice.
        this.setSuccess(false);
        this.shortMsg_ = "";
        this.detailedHTMLMsg_ = "";
        this.setChanged();
        notifyObservers();
    }

    /**
     * Checks if current operation has been terminated successfully.
     *
     * @return <code>true</code> if this is operation has been terminated
     * successfully, <code>false</code> otherwise
     */
    public synchronized boolean isOK() {
        return this.ok_;
    }

    /**
     * Determines if some object is initializing.
     *
     * @return <code>true</code> if the object is initializing and
     * <code>false</code> otherwise.
     */
    public synchronized boolean isInitializing() {
        return this.initializing_;
    }

    /**
     * Sets a status for an initializing operation.
     */
    public synchronized void setInitializing(boolean initializing) {
        if (!mutable_)
            throw new IllegalModificationException();

        this.initializing_ = initializing;
    }

    /**
     * Sets a failure status to this status object.
     *
     * @param shortMsg  specifies short message describing the status.
     * @param errorType specifies the type of the error
     */
    public synchronized void setFailure(String shortMsg, ErrorType errorType) {
        if (!mutable_)
            throw new IllegalModificationException();

        // The progress value is left as it was, so a failed status can still report a partial
        // percentage.
        this.shortMsg_ = shortMsg;
        this.ok_ = false;
        this.failed_ = true;
        this.working_ = false;
        this.errorType_ = errorType;
        this.setChanged();
        notifyObservers();
    }

    /**
     * Combines set value of progress and set status message.
     *
     * @param shortMsg        specifies short message describing the status.
     * @param percentProgress specifies percent of completed job 0-100
     */
    public synchronized void setProgress(String shortMsg, int percentProgress) {
        if (!mutable_)
            throw new IllegalModificationException();

        this.shortMsg_ = shortMsg;
        // Not clamped: 50 gives 0.5, while 150 gives 1.5 and -10 gives -0.1. Unlike
        // setProgressPercentage, this leaves the ok, failed and working flags unchanged.
        this.progress_ = 0.01f * percentProgress;

        this.setChanged();
        notifyObservers();
    }

    /**
     * Sets success status.
     *
     * @param status true if operation has been terminated successfully
     */
    public synchronized void setSuccess(boolean status) {
        // Runs before the mutability check, so on an immutable status setProgress(float) throws
        // first. It also sets working, which setSuccessImpl then clears again, so observers are
        // notified twice.
        if (status)
            setProgress(1.0f);

        if (!mutable_)
            throw new IllegalModificationException();

        setSuccessImpl(status);
    }

    /**
     * Sets success status.
     *
     * @param status true if operation has been terminated successfully
     */
    private synchronized void setSuccessImpl(boolean status) {
        this.working_ = false;
        this.ok_ = status;
        this.failed_ = !status;
        // Success drops any error type; failure keeps the one already set, so it must be set after
        // setSuccess(false) and not before.
        if (status)
            this.errorType_ = null;
        this.setChanged();
        notifyObservers();
    }

    /**
     * Checks if status operation has failed.
     *
     * @return <code>true</code> if this status operation failed, <code>false</code>
     * otherwise
     */
    public synchronized boolean hasFailed() {
        return this.failed_;
    }
    /**
     * Checks if current operation is working.
     *
     * @return <code>true</code> if current operation is working,
     * <code>false</code> otherwise
     */
    public synchronized boolean isWorking() {
        return this.working_;
    }

    /**
     * Sets current operation status
     *
     * @param working value to set
     */
    public synchronized void setWorking(boolean working) {
        if (!mutable_)
            throw new IllegalModificationException();

        this.working_ = working;
        this.setChanged();
        notifyObservers();
    }

    /**
     * Sets interruption status
     *
     * @param interrupted value to set
     */
    public synchronized void setInterrupted(boolean interrupted) {
        if (!mutable_)
            throw new IllegalModificationException();

        this.interrupted_ = interrupted;
        this.setChanged();
        notifyObservers();
    }

    /**
     * Checks if current operation has been interrupted.
     *
     * @return <code>true</code> if this operation has been interrupted,
     * <code>false</code> otherwise
     */
    public synchronized boolean isInterrupted() {
        return this.interrupted_;
    }

    /**
     * Returns detailed description of the status message
     * in HTML format.
     *
     * @return detail description of the status message, may be
     * empty or <code>null</code>
     */
    public synchronized String getDetailedHTMLMsg() {
        return this.detailedHTMLMsg_;
    }

    /**
     * Sets value of status DetailedHTMLMsg.
     *
     * @param detailedHTMLMsg value to set
     */
    public synchronized void setDetailedHTMLMsg(String detailedHTMLMsg) {
        if (!mutable_)
            throw new IllegalModificationException();

        this.detailedHTMLMsg_ = detailedHTMLMsg;
        this.setChanged();
        notifyObservers();
    }

    /**
     * Returns short description of the status message.
     *
     * @return short description of the status message, or
     * an empty string
     */
    public synchronized String getShortMsg() {
        return this.shortMsg_;
    }

    /**
     * Sets value of StatusShortMsg.
     *
     * @param shortMsg value to set
     */
    public synchronized void setShortMsg(String shortMsg) {
        if (!mutable_)
            throw new IllegalModificationException();

        this.shortMsg_ = shortMsg;
        this.setChanged();
        notifyObservers();
    }

    /**
     * Sets value of StatusWarningType.
     *
     * @param warning value to set
     */
    public synchronized void setWarningType(WarningType warning) {
        if (!mutable_)
            throw new IllegalModificationException();

        this.warningType_ = warning;
        this.setChanged();
        notifyObservers();
    }

    /**
     * Gets progress of the operation in percentage from [0...100] domain.
     *
     * @return the percentage of operations that are done.
     */
    public synchronized int getProgressPercentage() {
        // Rounds to the nearest whole percent: a progress of 0.456 becomes 46.
        return Math.round(this.progress_ * 100);
    }

    /**
     * Gets progress of the operation from [0...1] domain.
     *
     * @return progress status of this operation
     */
    public synchronized float getProgress() {
        return this.progress_;
    }

    /**
     * Sets progress.
     * 
     * @param value
     *            progress in range 0 - 1
     */
    public synchronized void setProgress(final float value) {
        if (!mutable_) {
            throw new IllegalModificationException();
        }

        setProgressImpl(value);
    }

    /**
     * Sets progress and notifies observers.
     *
     * @param value progress in range 0 - 1
     */
    private synchronized void setProgressImpl(final float value) {
        // Any progress update returns the status to working and clears both the ok and failed
        // flags.
        this.progress_ = value;
        this.failed_ = false;
        this.ok_ = false;
        this.working_ = true;
        this.setChanged();
        notifyObservers();
    }

    /**
     * Sets progress.
     *
     * @param value percentage to set
     */
    public synchronized void setProgressPercentage(int value) {
        if (!mutable_)
            throw new IllegalModificationException();

        // A floating-point division, so 37 becomes 0.37 and not 0.
        setProgress(value / 100.00f);
    }

    /**
     * Returns the error type, associated with this status.
     *
     * @return the error type, associated with this status. If the status
     * does not have failure, returns
     * <code>null</code>
     */
    public synchronized ErrorType getErrorType() {
        // A failed status with no explicit type reports UNSPECIFIED_ERROR; a status that has not
        // failed reports null.
        if (errorType_ != null)
            return errorType_;
        return failed_ ? UNSPECIFIED_ERROR : null;
    }

    /**
     * Sets error type for this status.
     *
     * @param errorType error type to set
     */
    public synchronized void setErrorType(ErrorType errorType) {
        if (!mutable_)
            throw new IllegalModificationException();

        // Sends no notification to observers, unlike the other setters.
        this.errorType_ = errorType;
    }

    /**
     * Returns the warning type, associated with this status.
     *
     * @return the warning type, associated with this status. If the status
     * does not have warning, returns
     * <code>null</code>
     */
    public synchronized WarningType getWarningType() {
        return warningType_;
    }

    /**
     * Gets the source of the status, if initialized from an exception.
     *
     * @return the set source of this status. Returns
     * <code>null</code> if the status is not set to be an
     * exception wrapper.
     */
    public synchronized Throwable getSourceException() {
        return this.throwable_;
    }

    /**
     * Sets the reference to the Throwable object that created
     * this Status object.
     *
     * @param source the source of this status object
     */
    public synchronized void setSourceException(Throwable source) {
        // Has no mutability check and sends no notification.
        this.throwable_ = source;
    }

    /**
     * A lightweight toString() method, suitable for debugging purposes.
     */
    @Override
    public String toString() {
        if (isOK()) {
            // Both flags can only be true together if set by direct field access, since the shown
            // setters always set them as opposites; this branch marks that case.
            return hasFailed() ? "??? - " + shortMsg_ : "OK";
        }
        // Messages
        if (hasFailed())
            return Translator.translate("ERROR") + ": " + shortMsg_;
        // Working and Complete
        if (isWorking()) {
            // Ends with the percentage and message, for example "WORKING, 37%: loading" once the
            // key is translated.
            return Translator.translate("WORKING") + ", "
                    + this.getProgressPercentage() + "%: " + shortMsg_;
        }
        return Translator.translate("UNSPECIFIED") + ", "
                + this.getProgressPercentage() + "%: " + shortMsg_;
    }

    /**
     * Reverts the status of this status object to the status
     * after cancelling the operation due to interruption.
     */
    public synchronized void setFailureByInterruption() {
        // no more working
        this.setWorking(false);
        // setting a failed ok status
        this.setSuccess(false);
        // setting the unified short message
        this.setShortMsg(Translator.translate("INTERRUPTED"));
        // classifying the error type
        this.setErrorType(INTERRUPTED_OPERATION);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime
                * result
                + ((detailedHTMLMsg_ == null) ? 0 : detailedHTMLMsg_.hashCode());
        result = prime * result
                + ((errorType_ == null) ? 0 : errorType_.hashCode());
        // 1231 and 1237 are the same constants Boolean.hashCode uses for true and false.
        result = prime * result + (failed_ ? 1231 : 1237);
        result = prime * result + (initializing_ ? 1231 : 1237);
        result = prime * result + (interrupted_ ? 1231 : 1237);
        result = prime * result + (mutable_ ? 1231 : 1237);
        result = prime * result + (ok_ ? 1231 : 1237);
        // The raw float bits are used, the same as equals compares, so 0.0f and -0.0f count as
        // different values.
        result = prime * result + Float.floatToIntBits(progress_);
        result = prime * result
                + ((shortMsg_ == null) ? 0 : shortMsg_.hashCode());
        result = prime * result
                + ((throwable_ == null) ? 0 : throwable_.hashCode());
        result = prime * result
                + ((warningType_ == null) ? 0 : warningType_.hashCode());
        result = prime * result + (working_ ? 1231 : 1237);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof Status)) {
            return false;
        }
        Status other = (Status) obj;
        if (detailedHTMLMsg_ == null) {
            if (other.detailedHTMLMsg_ != null) {
                return false;
            }
        } else if (!detailedHTMLMsg_.equals(other.detailedHTMLMsg_)) {
            return false;
        }

        if (errorType_ == null) {
            if (other.errorType_ != null) {
                return false;
            }
        } else if (!errorType_.equals(other.errorType_)) {
            return false;
        }

        if (failed_ != other.failed_) {
            return false;
        }

        if (initializing_ != other.initializing_) {
            return false;
        }

        if (interrupted_ != other.interrupted_) {
            return false;
        }

        if (mutable_ != other.mutable_) {
            return false;
        }

        if (ok_ != other.ok_) {
            return false;
        }

        if (Float.floatToIntBits(progress_) != Float
                .floatToIntBits(other.progress_)) {
            return false;
        }

        if (shortMsg_ == null) {
            if (other.shortMsg_ != null) {
                return false;
            }
        } else if (!shortMsg_.equals(other.shortMsg_)) {
            return false;
        }

        if (throwable_ == null) {
            if (other.throwable_ != null) {
                return false;
            }
        } else if (!throwable_.equals(other.throwable_)) {
            return false;
        }

        if (warningType_ == null) {
            if (other.warningType_ != null) {
                return false;
            }
        } else if (!warningType_.equals(other.warningType_)) {
            return false;
        }

        if (working_ != other.working_) {
            return false;
        }

        return true;
    }
}
