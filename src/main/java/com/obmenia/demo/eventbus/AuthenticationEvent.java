package com.obmenia.demo.eventbus;

/**
 * Posted when a real-name verification succeeds.
 */
public class AuthenticationEvent {
}
