package com.qb.mon;

/** The view side that a Presenter drives. */
public interface PresenterView {
}
