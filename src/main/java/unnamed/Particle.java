/*
 * Simulates one particle in fixed-point world coordinates with 12 fractional bits. Creation or
 * reset places the particle in its emitter zone's slot ring, evicting whatever held that slot, and
 * release is the only way it leaves. step ages it, tweens its colour, alpha, scale and capacity,
 * applies pushes from zone lights, pooled lights and referenced definitions, and then moves it
 * along its velocity. collide checks it against a grid's height maps and tiles, and either
 * releases it or adds it to the scene's world state. Every path that ends a particle goes through
 * release, which clears its slot and stores it in Engine2.tileSlots.
 */
package unnamed;

import java.util.List;

public class Particle extends SectorCoordinates {

    /**
     * Speed multiplier applied to the short velocity in step. The overflow loop in step doubles it
     * each time it halves the velocity.
     */
    int scale;

    /**
     * Index of this particle in emitter.zone.slots. register sets it, and release uses it to clear
     * that entry.
     */
    short slot;

    /**
     * Lifetime given at creation or reset. maxLife - life is the particle's age, which gates each
     * tween window in step.
     */
    short maxLife;

    /**
     * Remaining lifetime, decreased by delta in step; zero or below releases the particle.
     */
    short life;

    /**
     * The velocity components are kept within short range, so step rescales larger sums before
     * storing them back.
     */
    short velX;

    ParticleEmitter emitter;

    short velZ;

    short velY;

    /**
     * Low byte of each 16-bit colour and alpha channel; the matching high bytes live in elapsed,
     * with alpha in the top byte and red, green and blue below it.
     */
    int colorLow;

    /**
     * The constructor and reset set the same fields (reset also zeroes colorLow, which a new
     * particle starts with) and both end with register, so a live particle always occupies a slot.
     */
    Particle(ParticleEmitter emitter, int posX, int posY, int posZ, int
            dirX, int dirY, int
                     dirZ, int speed, int lifetime,
             int colour, int size, int initialState, boolean
            flag, boolean markDirty) {
        // Positions are shifted left by 12, so posX = 5 stores x = 20480, and x >> 12 gives 5
        // back.
        this.emitter = emitter;
        x = posX << 12;
        y = posY << 12;
        this.z = posZ << 12;
        elapsed = colour;
        life = maxLife = (short) lifetime;
        capacity = size;
        state = initialState;
        dirty = markDirty;
        velX = (short) dirX;
        velY = (short) dirY;
        velZ = (short) dirZ;
        this.scale = speed;
        depth = this.emitter.sourceConfig.flags;
        register();
    }

    final void reset(ParticleEmitter emitter, int posX, int posY, int posZ, int
            dirX, int dirY, int
                     dirZ, int speed, int lifetime,
                     int colour, int size, int initialState, boolean
                             flag, boolean markDirty) {
        this.emitter = emitter;
        this.x = posX << 12;
        this.y = posY << 12;
        this.z = posZ << 12;
        this.elapsed = colour;
        this.colorLow = 0;
        this.life = this.maxLife = (short) lifetime;
        this.capacity = size;
        this.state = initialState;
        this.dirty = markDirty;
        this.velX = (short) dirX;
        this.velY = (short) dirY;
        this.velZ = (short) dirZ;
        this.scale = speed;
        this.depth = this.emitter.sourceConfig.flags;
        this.register();
    }

    private final void register() {
        // Claims the zone's next ring entry for this particle and adds the particle to its
        // emitter's list. The slot number is stored so that release clears exactly this entry.
        int index = emitter.zone.nextSlot;
        // the slot ring is full: evict the particle that still holds this slot
        if (emitter.zone.slots[index] != null) {
            emitter.zone.slots[index].release();
        }

        emitter.zone.slots[index] = this;
        // slot is read before nextSlot advances, so it equals index.
        slot = (short) emitter.zone.nextSlot;
        // Masking with 8191 wraps the ring of 8192 entries, so 8191 + 1 becomes 0.
        emitter.zone.nextSlot = index + 1 & 8191;
        emitter.particles.add(this, 0);
    }

    /**
     * Clears this particle's ring entry and stores the particle in Engine2.tileSlots at sceneId.
     * sceneId then advances modulo 1024 (1023 wraps to 0), and both unlink calls detach the
     * particle.
     */
    final void release() {
        emitter.zone.slots[slot] = null;
        Engine2.tileSlots[Engine2.sceneId] = this;
        Engine2.sceneId = Engine2.sceneId + 1 & 1023;
        unlink(0);
        unlink2(-850214067);
    }

    final void collide(CollisionGrid grid, RasterContext context, long time) {
        // The shift amount is 12 + tileShift, because + binds tighter than >>. With tileShift 7, x
        // = 300 << 12 gives tileX = 300 >> 7 = 2.
        int tileX = x >> 12 + grid.tileShift;
        int tileZ = z >> 12 + grid.tileShift;
        int height = y >> 12;
        // Only heights from -262144 to 0 inside the grid's width and length are examined;
        // everything else falls to the final else and is released.
        if (height <= 0 && height >= -262144 && tileX >= 0 && tileX < grid.width && tileZ >= 0
                && tileZ < grid.length) {
            LightConfig zone = emitter.zone;
            ObjectDefinition2 config = emitter.config;
            TerrainHeightMap[] heightMaps = grid.heightMaps;
            int plane = zone.basePlane;
            // A tile on the zone's base plane redirects the floor lookup to the plane held in its
            // priority field.
            UiComponent tile = grid.tiles[zone.basePlane][tileX][tileZ];
            if (tile != null) {
                plane = tile.priority;
            }

            int floorHeight = heightMaps[plane].getHeight(tileX, tileZ);
            int ceilingHeight;
            // The ceiling is the next plane's height; on the top plane it is the floor minus 8 <<
            // tileShift, which is 1024 when tileShift is 7.
            if (plane < grid.planeCount - 1) {
                ceilingHeight = heightMaps[plane + 1].getHeight(tileX, tileZ);
            } else {
                ceilingHeight = floorHeight - (8 << grid.tileShift);
            }

            int level;
            // With hasAnim set, the particle is released when its height is greater than the lower
            // bound or less than the upper bound. A bound of -1 means the local floor or ceiling,
            // and a bound of zero or more names a height map, with the upper bound read from map
            // animEnd + 1.
            if (config.hasAnim) {
                if (config.animStart == -1 && height > floorHeight) {
                    release();
                    return;
                }

                if (config.animStart >= 0
                        && height > heightMaps[config.animStart].getHeight(tileX, tileZ)) {
                    release();
                    return;
                }

                if (config.animEnd == -1 && height < ceilingHeight) {
                    release();
                    return;
                }

                if (config.animEnd >= 0
                        && height < heightMaps[config.animEnd + 1].getHeight(tileX, tileZ)) {
                    release();
                    return;
                }
            }

            // find the plane the particle currently lies in
            for (level = grid.planeCount - 1; level > 0
                    && height > heightMaps[level].getHeight(tileX, tileZ); --level) {
            }

            // Reaching level 0 with a height still greater than plane 0's means no plane lies at
            // or beyond it, and shadow-receiving configs release the particle there. On the top
            // level, a particle more than 8 << tileShift short of that plane's height is released.
            if (config.receivesShadow && level == 0
                    && height > heightMaps[0].getHeight(tileX, tileZ)) {
                release();
            } else if (level == grid.planeCount - 1
                    && heightMaps[level].getHeight(tileX, tileZ) - height > 8 << grid.tileShift) {
                release();
            } else {
                tile = grid.tiles[level][tileX][tileZ];
                // Missing tiles are created from plane 0 up to level, so tile always ends up as
                // the newly created tile at level.
                if (tile == null) {
                    int bridged;
                    int upper;
                    if (level == 0 || grid.tiles[0][tileX][tileZ] == null) {
                        tile = grid.tiles[0][tileX][tileZ] = new UiComponent(0);
                    }

                    // A plane-0 tile with a parent marks the column as bridged. Level 3 then
                    // releases the particle, and each upper tile created here has its priority
                    // raised by one.
                    bridged = grid.tiles[0][tileX][tileZ].parent != null ? 1 : 0;
                    if (level == 3 && bridged != 0) {
                        release();
                        return;
                    }

                    for (upper = 1; upper <= level; ++upper) {
                        if (grid.tiles[upper][tileX][tileZ] == null) {
                            tile = grid.tiles[upper][tileX][tileZ] = new UiComponent(upper);
                            if (bridged != 0) {
                                ++tile.priority;
                            }
                        }
                    }
                }

                int localX;
                int localZ;
                Bounds bounds;
                // Mirrored configs release the particle when its whole-unit position lies inside
                // the bounds of any of the tile's three widgets or of any renderable on its config
                // list.
                if (config.mirrored) {
                    localX = x >> 12;
                    localZ = z >> 12;
                    if (tile.primaryWidget != null) {
                        bounds = tile.primaryWidget.getRenderable(context, (byte) 0);
                        if (bounds != null && bounds.contains(localX, height, localZ)) {
                            release();
                            return;
                        }
                    }

                    if (tile.secondaryWidget != null) {
                        bounds = tile.secondaryWidget.getRenderable(context, (byte) 0);
                        if (bounds != null && bounds.contains(localX, height, localZ)) {
                            release();
                            return;
                        }
                    }

                    if (tile.scrollPosition != null) {
                        bounds = tile.scrollPosition.getRenderable(context, (byte) 0);
                        if (bounds != null && bounds.contains(localX, height, localZ)) {
                            release();
                            return;
                        }
                    }

                    for (PoolNode node = tile.config; node != null; node = node.nextFree) {
                        bounds = node.payload.getRenderable(context, (byte) 0);
                        if (bounds != null && bounds.contains(localX, height, localZ)) {
                            release();
                            return;
                        }
                    }
                }

                // A particle that survives every check is added to the scene's world state.
                zone.scene.worldState.add(this, (byte) -3);
            }
        } else {
            release();
        }
    }

    final void step(long time, int delta) {
        // Life drops by the whole delta at once, so a life of 3 with delta 5 becomes -2 and the
        // particle is released.
        life = (short) (life - delta);
        if (life <= 0) {
            release();
        } else {
            int posX = x >> 12;
            int posY = y >> 12;
            int posZ = z >> 12;
            LightConfig zone = emitter.zone;
            ObjectDefinition2 config = emitter.config;
            int red;
            int green;
            int blue;
            if (config.tintColour != 0) {
                // colour channels keep their high byte in elapsed and their low byte in colorLow
                if (maxLife - life <= config.scaledWidth) {
                    red = (elapsed >> 8 & 65280)
                            + (colorLow >> 16 & 255) + config.tweenRed * -1778169623 * delta;
                    green = (elapsed & 65280) + (colorLow >> 8 & 255)
                            + config.tweenGreen * 936719777 * delta;
                    blue = (elapsed << 8 & 65280) + (colorLow & 255)
                            + config.tweenBlue * 1137945971 * delta;
                    if (red < 0) {
                        red = 0;
                    } else if (red > 65535) {
                        red = 65535;
                    }

                    if (green < 0) {
                        green = 0;
                    } else if (green > 65535) {
                        green = 65535;
                    }

                    if (blue < 0) {
                        blue = 0;
                    } else if (blue > 65535) {
                        blue = 65535;
                    }

                    // Masking keeps the alpha byte, while the three colour bytes are rewritten
                    // from the clamped values.
                    elapsed &= -16777216;
                    elapsed |= ((red & 65280) << 8) + (green & 65280)
                            + ((blue & 65280) >> 8);
                    colorLow &= -16777216;
                    colorLow |= ((red & 255) << 16) + ((green & 255) << 8)
                            + (blue & 255);
                }

                // Alpha tweens separately within the scaledHeight window, using the top byte of
                // both words; masking with 16777215 keeps the colour bytes.
                if (maxLife - life <= config.scaledHeight) {
                    int alpha = (elapsed >> 16 & 65280)
                            + (colorLow >> 24 & 255) + config.tweenAlpha * 825667009 * delta;
                    if (alpha < 0) {
                        alpha = 0;
                    } else if (alpha > 65535) {
                        alpha = 65535;
                    }

                    elapsed &= 16777215;
                    elapsed |= (alpha & 65280) << 16;
                    colorLow &= 16777215;
                    colorLow |= (alpha & 255) << 24;
                }
            }

            // Scale and capacity change linearly with delta, each only during its own age window
            // and only when its target is not -1.
            if (config.targetPosition != -1 && maxLife - life <= config.hoverScaled) {
                scale += config.hoverDelta * delta;
            }

            if (config.pivotTarget != -1 && maxLife - life <= config.pivotScaled) {
                capacity += config.pivotDelta * delta;
            }

            double velocityX = velX;
            double velocityY = velY;
            double velocityZ = velZ;
            boolean velocityChanged = false;
            int dx;
            int dy;
            int dz;
            // groupId 1 and groupId 2 shrink scale with distance from the emitter's current state.
            // Group 1 uses distance / 4 with a >> 18 divisor, and group 2 uses the squared
            // distance with >> 28. For example, in group 1 an offset of (40, 0, 30) gives 50 >> 2
            // = 12. With offsetY 2 and delta 1, falloff is 24, so scale 65536 loses 65536 * 24 >>
            // 18 = 6.
            if (config.groupId == 1) {
                dx = posX - emitter.currentState.kindKey;
                dy = posY - emitter.currentState.groupKey;
                dz = posZ - emitter.currentState.planeKey;
                int distance = (int) Math.sqrt(dx * dx + dy * dy + dz * dz)
                        >> 2;
                long falloff = config.offsetY * distance * delta;
                scale = (int) ((long) scale - ((long) scale * falloff >> 18));
            } else if (config.groupId == 2) {
                dx = posX - emitter.currentState.kindKey;
                dy = posY - emitter.currentState.groupKey;
                dz = posZ - emitter.currentState.planeKey;
                long falloff = config.offsetY
                        * (dx * dx + dy * dy + dz * dz) * delta;
                scale = (int) ((long) scale - ((long) scale * falloff >> 28));
            }

            LightingState light;
            SceneryDefinition model;
            boolean matched;
            int index;
            // A zone light acts only when its model's ambient is not 1 and its colorA appears in
            // modelIds.
            if (config.modelIds != null) {
                for (LightingState zoneLight : (List<LightingState>) zone.lights) {
                    model = zoneLight.model;
                    if (model.ambient != 1) {
                        matched = false;

                        for (index = 0; index < config.modelIds.length; ++index) {
                            if (config.modelIds[index] == model.colorA) {
                                matched = true;
                                break;
                            }
                        }

                        if (matched) {
                            double offsetX = posX - zoneLight.positionX;
                            double offsetY = posY - zoneLight.positionY;
                            double offsetZ = posZ - zoneLight.positionZ;
                            double distanceSquared = offsetX * offsetX + offsetY * offsetY + offsetZ * offsetZ;
                            // A light is skipped when distanceSquared exceeds its scaledLength. A
                            // zero distance is treated as 1 so that the divisions below stay
                            // finite.
                            if (!(distanceSquared > (double) model.scaledLength)) {
                                double distance = Math.sqrt(distanceSquared);
                                if (distance == 0.0) {
                                    distance = 1.0;
                                }

                                // alignment is the offset projected on the light's direction,
                                // scaled by 65535 and divided by the light level term and the
                                // distance. Any value below tileIndex skips the light.
                                double alignment = (offsetX * zoneLight.directionX + offsetY * model.offsetY
                                        + offsetZ * zoneLight.directionZ) * 65535.0
                                        / (model.lightLevel * 1414342983 * distance);
                                if (!(alignment < model.tileIndex)) {
                                    // shadeMode 1 attenuates by distance / 16 times divisor and
                                    // shadeMode 2 by the square of distance / 16 times divisor;
                                    // any other mode does not attenuate. For example, distance 32
                                    // with divisor 3 gives 6 under mode 1 or 12 under mode 2.
                                    double attenuation = 0.0;
                                    if (model.shadeMode == 1) {
                                        attenuation = distance / 16.0 * model.divisor;
                                    } else if (model.shadeMode == 2) {
                                        attenuation = distance / 16.0 * (distance / 16.0) * model.divisor;
                                    }

                                    // With faceFlag 0, the push follows the light's fixed
                                    // direction less the attenuation. Otherwise the push points
                                    // along the unit offset from the light, with a magnitude taken
                                    // from the light level. shadowFlag 0 adds the push to
                                    // velocity; any other value moves the position directly, which
                                    // bypasses scale and the rescaling below.
                                    if (model.faceFlag == 0) {
                                        if (model.shadowFlag == 0) {
                                            velocityX += (zoneLight.directionX - attenuation) * delta;
                                            velocityY += (model.offsetY - attenuation) * delta;
                                            velocityZ += (zoneLight.directionZ - attenuation) * delta;
                                            velocityChanged = true;
                                        } else {
                                            x += (zoneLight.directionX - attenuation) * delta;
                                            y += (model.offsetY - attenuation) * delta;
                                            z += (zoneLight.directionZ - attenuation) * delta;
                                        }
                                    } else {
                                        double forceX = offsetX / distance * (model.lightLevel * 1414342983);
                                        double forceY = offsetY / distance * (model.lightLevel * 1414342983);
                                        double forceZ = offsetZ / distance * (model.lightLevel * 1414342983);
                                        if (model.shadowFlag == 0) {
                                            velocityX += forceX * delta;
                                            velocityY += forceY * delta;
                                            velocityZ += forceZ * delta;
                                            velocityChanged = true;
                                        } else {
                                            x += forceX * delta;
                                            y += forceY * delta;
                                            z += forceZ * delta;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            if (config.animFrames != null) {
                for (index = 0; index < config.animFrames.length; ++index) {
                    // find opens the pool entries under each animFrames key, and findCurrent
                    // continues through them until null. Each entry applies the same range,
                    // alignment and push rules, but without the ambient and modelIds filters.
                    for (light = (LightingState) Engine2.pool
                            .find((long) config.animFrames[index]);
                         light != null; light = (LightingState) Engine2.pool.findCurrent(0)) {
                        model = light.model;
                        double offsetX = posX - light.positionX;
                        double offsetY = posY - light.positionY;
                        double offsetZ = posZ - light.positionZ;
                        double distanceSquared = offsetX * offsetX + offsetY * offsetY + offsetZ * offsetZ;
                        if (distanceSquared > (double) model.scaledLength) {
                            continue;
                        }

                        double distance = Math.sqrt(distanceSquared);
                        if (distance == 0.0) {
                            distance = 1.0;
                        }

                        double alignment = (offsetX * light.directionX + offsetY * model.offsetY
                                + offsetZ * light.directionZ) * 65535.0
                                / (model.lightLevel * 1414342983 * distance);
                        if (alignment < model.tileIndex) {
                            continue;
                        }

                        double attenuation = 0.0;
                        if (model.shadeMode == 1) {
                            attenuation = distance / 16.0 * model.divisor;
                        } else if (model.shadeMode == 2) {
                            attenuation = distance / 16.0 * (distance / 16.0) * model.divisor;
                        }

                        if (model.faceFlag == 0) {
                            if (model.shadowFlag == 0) {
                                velocityX += (light.directionX - attenuation) * delta;
                                velocityY += (model.offsetY - attenuation) * delta;
                                velocityZ += (light.directionZ - attenuation) * delta;
                                velocityChanged = true;
                            } else {
                                x += (light.directionX - attenuation) * delta;
                                y += (model.offsetY - attenuation) * delta;
                                z += (light.directionZ - attenuation) * delta;
                            }
                        } else {
                            double forceX = offsetX / distance * (model.lightLevel * 1414342983);
                            double forceY = offsetY / distance * (model.lightLevel * 1414342983);
                            double forceZ = offsetZ / distance * (model.lightLevel * 1414342983);
                            if (model.shadowFlag == 0) {
                                velocityX += forceX * delta;
                                velocityY += forceY * delta;
                                velocityZ += forceZ * delta;
                                velocityChanged = true;
                            } else {
                                x += forceX * delta;
                                y += forceY * delta;
                                z += forceZ * delta;
                            }
                        }
                    }
                }
            }

            if (config.textureIds != null) {
                // auxData is filled once per shared config, mapping each texture id through
                // modelCache to an index into SceneryDefinition.cache. Later steps, for any
                // particle using this config, reuse it.
                if (config.auxData == null) {
                    config.auxData = new int[config.textureIds.length];

                    for (index = 0; index < config.textureIds.length; ++index) {
                        EntityLookup.loadDefinition(config.textureIds[index], 1300932054);
                        IntNode node = (IntNode) SceneryDefinition.modelCache
                                .find((long) config.textureIds[index]);
                        config.auxData[index] = node.value;
                    }
                }

                for (index = 0; index < config.auxData.length; ++index) {
                    model = SceneryDefinition.cache[config.auxData[index]];
                    // Each referenced definition adds its constant offset times delta to the
                    // velocity, or directly to the position when its shadowFlag is set.
                    if (model.shadowFlag == 0) {
                        velocityX += model.offsetX * delta;
                        velocityY += model.offsetY * delta;
                        velocityZ += model.offsetZ * delta;
                        velocityChanged = true;
                    } else {
                        x += model.offsetX * delta;
                        y += model.offsetY * delta;
                        z += model.offsetZ * delta;
                    }
                }
            }

            if (velocityChanged) {
                // keep the direction within short range, moving the magnitude into scale
                while (velocityX > 32767.0 || velocityY > 32767.0 || velocityZ > 32767.0 || velocityX < -32767.0
                        || velocityY < -32767.0 || velocityZ < -32767.0) {
                    // For example, velocityX 40000 halves to 20000 while scale doubles, so the
                    // product that drives movement stays about the same.
                    velocityX /= 2.0;
                    velocityY /= 2.0;
                    velocityZ /= 2.0;
                    scale <<= 1;
                }

                // Velocity is written back only when a force changed it; pushes applied only to
                // position leave the stored shorts as they were.
                velX = (short) (int) velocityX;
                velY = (short) (int) velocityY;
                velZ = (short) (int) velocityZ;
            }

            // Movement per tick is velocity * scale * 4 >> 23 in fixed point. With velX 4096 and
            // scale 65536, 2^30 >> 23 = 128, which is 1/32 of a unit per tick, multiplied by
            // delta.
            x += ((long) velX * (scale << 2) >> 23) * delta;
            y += ((long) velY * (scale << 2) >> 23) * delta;
            z += ((long) velZ * (scale << 2) >> 23) * delta;
        }
    }

}
