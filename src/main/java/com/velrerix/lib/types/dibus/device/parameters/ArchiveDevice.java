/*
 * Tracks the state of an archive read: a requested row window, the current progress row, a FIFO
 * queue of row ids, several stage flags and a StatusReading state. readRows opens a read at START
 * with progress at the first row, and stopRead moves to STOP with progress 0. restart and error
 * only turn off the block name, header and count flags, leaving the state, window, progress and
 * queue as they are.
 */
package com.velrerix.lib.types.dibus.device.parameters;

import java.util.LinkedList;

public class ArchiveDevice {
    private boolean fClear = false;
    private boolean fLookRow = true;
    private boolean fProgress = true;
    private boolean fReadBlockName = false;
    private boolean fReadCount = false;
    private boolean fReadHeader = false;
    /**
     * The default window is rows 0 to 99999 until readRows replaces it.
     */
    private long finalLine = 99999;
    private long initialLine = 0;
    private LinkedList<Long> lookRows = new LinkedList<Long>();
    private long progress = 0;
    public enum StatusReading {
        NO_READING,
        START,
        INITIALIZING,
        READING,
        STOP,
        RESUMPTION;
    };
    private StatusReading statusReading = StatusReading.NO_READING;

    public void setStatusReading(StatusReading value) {
        this.statusReading = value;
    }

    public StatusReading getStatusReading() {
        return this.statusReading;
    }

    /**
     * The system argument is not stored.
     */
    public ArchiveDevice(SystemDibus system) {

    }

    /***
     * Очиска архива
     *
     * @param value
     */
    public void clear(final boolean value) {
        this.fClear = value;
    }

    public long getFinalLine() {
        return this.finalLine;
    }

    public boolean isEmptyLookRows() {
        return this.lookRows.isEmpty();
    }

    /**
     * Returns the oldest queued id, or null when the queue is empty. removeIdLookRows removes that
     * same head and throws NoSuchElementException when the queue is empty.
     */
    public Long peekIdLookRows() {
        return this.lookRows.peek();
    }

    public void removeIdLookRows() {
        this.lookRows.remove();
    }

    public long getInitialLine() {
        return this.initialLine;
    }

    public long getProgress() {
        return this.progress;
    }

    public void incrementProgress() {
        this.progress++;
    }

    public boolean isClearArchive() {
        return this.fClear;
    }

    public boolean isFlagProgress() {
        return this.fProgress;
    }

    public boolean isLookRow() {
        return this.fLookRow;
    }

    /***
     * Чтение архива
     *
     * @return true - чтение архива <br>
     *         false - не чтение архива
     */
    public boolean isReadArchive() {
        // Any state other than NO_READING counts as reading, STOP included.
        if (getStatusReading() == StatusReading.NO_READING) {
            // нет чтения архива
            return false;
        } else {
            // идет чтение архива
            return true;
        }
    }

    public boolean isReadBlockName() {
        return this.fReadBlockName;
    }

    public boolean isReadCount() {
        return this.fReadCount;
    }

    public boolean isReadHeader() {
        return this.fReadHeader;
    }

    public void lookRowOff() {
        this.fLookRow = false;
    }

    public void lookRowOn() {
        this.fLookRow = true;
    }

    public void progressOff() {
        this.fProgress = false;
    }

    public void progressOn() {
        this.fProgress = true;
    }

    /**
     * Progress is set to 0 and its flag turned on; the row window and the queued ids are kept.
     */
    public void stopRead() {
         setProgress(0);
         progressOn();
         setStatusReading(StatusReading.STOP);
    }

    public void readBlockNameOff() {
        this.fReadBlockName = false;
    }

    public void readBlockNameOn() {
        this.fReadBlockName = true;
    }

    public void readCountOff() {
        this.fReadCount = false;
    }

    public void readCountOn() {
        this.fReadCount = true;
    }

    public void readHeaderOff() {
        this.fReadHeader = false;
    }

    public void readHeaderOn() {
        this.fReadHeader = true;
    }

    public void addIdLookRow(final long id) {
        this.lookRows.add(id);
    }

    /**
     * startRow is not checked against stopRow. Progress starts at startRow: readRows(10, 20)
     * leaves progress at 10, and incrementProgress then moves it to 11.
     */
    public void readRows(final long startRow, final long stopRow) {
        this.initialLine = startRow;
        this.finalLine = stopRow;
        setProgress(startRow);
        setStatusReading(StatusReading.START);
    }

    public void setProgress(final long id) {
        this.progress = id;
    }

    public void restart() {
        error();
    }

    public void error() {
        readBlockNameOff();
        readHeaderOff();
        readCountOff();
    }
}
