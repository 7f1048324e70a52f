/*
 * Empty public class with no fields or methods; an instance carries only its type.
 */
package games.outgo.service;

public class RequestAboutInfo {

}
