package com.branefen.libnet.file.transfer.task;

/** Picks out queued tasks, e.g. the one for a given file. */
public interface TaskMatcher {

    boolean matches(Task task);
}
