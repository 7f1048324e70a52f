/*
 * Package-private empty class; an instance holds no data beyond its type.
 */
package games.outgo.service;

class StopServiceEvent {
}
