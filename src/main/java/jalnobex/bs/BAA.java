package jalnobex.bs;

/**
 * The arcade screen: the same game, with LevelManager keeping an arcade run for it (random
 * boards, rounds apart from the numbered levels, each new arcade best paid).
 */
public class BAA extends BSA {
}
