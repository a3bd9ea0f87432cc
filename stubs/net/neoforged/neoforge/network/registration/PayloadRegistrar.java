// Stand-in for the host class net.neoforged.neoforge.network.registration.PayloadRegistrar.
package net.neoforged.neoforge.network.registration;

public class PayloadRegistrar {
}
