package com.zensalio.client;

/**
 * This class is final and empty, and it defines no constants.
 */
public final class Constants {
}
