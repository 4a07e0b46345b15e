// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.client.gui.screens.recipebook;

public class RecipeBookComponent {
    private boolean visible;

    public boolean isVisible() {
        return visible;
    }

    public void toggleVisibility() {
        visible = !visible;
    }
}
