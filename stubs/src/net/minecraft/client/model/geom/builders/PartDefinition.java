// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;

public class PartDefinition {
    private final List<CubeListBuilder.Box> cubes;
    private final PartPose pose;
    private final Map<String, PartDefinition> children = new LinkedHashMap<>();

    PartDefinition(List<CubeListBuilder.Box> cubes, PartPose pose) {
        this.cubes = cubes;
        this.pose = pose;
    }

    public PartDefinition addOrReplaceChild(String name, CubeListBuilder cubes, PartPose pose) {
        PartDefinition child = new PartDefinition(new ArrayList<>(cubes.cubes), pose);
        PartDefinition old = children.put(name, child);
        if (old != null) {
            child.children.putAll(old.children);
        }
        return child;
    }

    public ModelPart bake(int texWidth, int texHeight) {
        List<ModelPart.Cube> baked = new ArrayList<>();
        for (CubeListBuilder.Box b : cubes) {
            // Boxes bake to bare corners here; the texture offsets, mirror flag and texture size
            // are dropped, unlike the host, which builds textured faces from them.
            baked.add(new ModelPart.Cube(b.x(), b.y(), b.z(),
                    b.x() + b.width(), b.y() + b.height(), b.z() + b.depth()));
        }
        Map<String, ModelPart> parts = new LinkedHashMap<>();
        children.forEach((name, def) -> parts.put(name, def.bake(texWidth, texHeight)));
        ModelPart part = new ModelPart(baked, parts);
        part.x = pose.x;
        part.y = pose.y;
        part.z = pose.z;
        part.xRot = pose.xRot;
        part.yRot = pose.yRot;
        part.zRot = pose.zRot;
        return part;
    }
}
