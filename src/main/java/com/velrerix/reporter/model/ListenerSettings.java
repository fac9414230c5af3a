package com.velrerix.reporter.model;

/**
 * The listener interface for receiving settings events.
 */
public interface ListenerSettings {

  /**
   * Update.
   */
  public void update();
}
