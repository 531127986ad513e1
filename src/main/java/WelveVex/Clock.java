/*
 * Declares a time source whose single method returns the current time as a long.
 */
package WelveVex;

/**
 * 
 * 时钟
 * 
 * 
 */
interface Clock {

    long currentTime();
}
