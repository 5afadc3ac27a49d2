package main;

/**
 * Stand-in for the payment service's pay screen, which cannot be had here: making one pays
 * nothing and changes no state.
 */
public final class PayGate {
}
