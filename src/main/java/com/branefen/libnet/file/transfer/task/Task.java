package com.branefen.libnet.file.transfer.task;

/** A unit of work that a TaskQueueThread runs; a task dropped from a full queue is cancelled. */
public interface Task {

    void execute();

    void cancel();
}
