// Stand-in for the host.
package net.neoforged.fml.config;

public interface IConfigSpec {
}
