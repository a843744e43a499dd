// Stand-in for the host.
package appeng.api.stacks;

public record GenericStack(AEKey what, long amount) {
}
