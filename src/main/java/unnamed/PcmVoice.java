/*
 * Plays one 8-bit sample into an int mixing buffer, moving a play position with 8 fractional bits
 * by a signed rate per output sample, with endless, counted and ping-pong loops. mixInto cuts each
 * buffer at loop bounds and the data edge. renderRange or renderBackward then pick a mixer by ramp
 * state, whole-sample rate and SoundMixer.highQuality, which selects interleaved stereo gains over
 * the mono level. Targets sit in position and tag, while volumeCurrent, gainLeft and gainRight
 * step toward them over rampRemaining samples. Every public instance method synchronizes on the
 * voice, so none runs in the middle of a mix, and the voice calls unlink when its data ends, a
 * fade-out completes or it is stopped.
 */
package unnamed;

public class PcmVoice extends AudioNode {
    /**
     * Current mono level; the mono mixers scale samples by it and ramps move it by gainRightStep
     * each sample.
     */
    int volumeCurrent;
    /**
     * Position change per output sample in 1/256 sample units; the sign is the direction, so 256
     * reads one source sample per output sample and -256 reads one backwards.
     */
    int rate;
    /**
     * Target mono level that ramps head for; Integer.MIN_VALUE marks a fade-out in progress, which
     * advanceTargets, advance and finishRamp read as a zero target.
     */
    int position;
    /**
     * Per-sample change of gainLeft while a ramp runs.
     */
    int gainLeftStep;
    /**
     * Negative loops without end, zero plays through to the data edge, positive is the number of
     * loop passes left; a loop with no length forces it to zero in mixInto and advance.
     */
    int loopCount;
    /**
     * Current left gain used by the stereo mixers; gainRight is its right-hand partner.
     */
    int gainLeft;
    int gainRight;
    /**
     * Play position in source samples with 8 fractional bits; -1 and data.length << 8 are the
     * off-the-end values left once the voice stops.
     */
    int fraction;
    /**
     * Loop bounds as sample indices, with loopEnd exclusive: wrapping happens at loopEnd << 8 and
     * ping-pong treats data[loopEnd - 1] as the last sample.
     */
    int loopStart;
    int loopEnd;
    /**
     * When set, direction reverses at each loop bound instead of wrapping around.
     */
    boolean pingPong;
    /**
     * Output samples left in the current ramp; zero means the levels hold still.
     */
    int rampRemaining;
    /**
     * Per-sample change of volumeCurrent while a ramp runs.
     */
    int gainRightStep;
    /**
     * Pan value fed to leftGain and rightGain; negative values bypass the pan curve.
     */
    int tag;
    /**
     * Per-sample change of gainRight while a ramp runs.
     */
    int gainRightDelta;

    // Advances the voice by count samples without mixing; positions are fixed point with 8 fractional bits.
    @Override
    public final synchronized void advance(int count) {
        // No samples are written here, so a running ramp is moved on by count samples in one bulk
        // step.
        if (this.rampRemaining > 0) {
            // The ramp ends inside this span: a finished fade-out zeroes the levels and removes
            // the voice, any other ramp snaps the levels to their targets.
            if (this.rampRemaining <= count) {
                if (this.position == Integer.MIN_VALUE) {
                    this.position = 0;
                    this.gainRight = 0;
                    this.gainLeft = 0;
                    this.volumeCurrent = 0;
                    this.unlink(-1460969981);
                    // After removal the position moves only as far as the fade had left to run.
                    count = this.rampRemaining;
                }
                this.rampRemaining = 0;
                this.updateTargets();
            } else {
                // Each level moves by its per-sample step times count.
                this.volumeCurrent += this.gainRightStep * count;
                this.gainLeft += this.gainLeftStep * count;
                this.gainRight += this.gainRightDelta * count;
                this.rampRemaining -= count;
            }
        }
        // From here the steps match mixInto without writing samples; a change to one needs the
        // same change in the other.
        IntervalEntry entry = (IntervalEntry) this.source;
        int loopStartPos = loopStart << 8;
        int loopEndPos = loopEnd << 8;
        int endPos = entry.data.length << 8;
        // With loopEnd at or before loopStart there is nothing to loop, so looping falls back to
        // playing through.
        int loopLength = loopEndPos - loopStartPos;
        if (loopLength <= 0) {
            this.loopCount = 0;
        }
        // A position below the data with a rate that cannot raise it means the voice is done; with
        // a positive rate it is clamped to the first sample.
        if (this.fraction < 0) {
            if (this.rate <= 0) {
                this.finishRamp();
                this.unlink(-1460969981);
                return;
            }
            this.fraction = 0;
        }
        // Mirror of the check above for the top edge: a non-negative rate ends the voice, a
        // negative one starts from the last sample.
        if (this.fraction >= endPos) {
            if (this.rate >= 0) {
                this.finishRamp();
                this.unlink(-1460969981);
                return;
            }
            this.fraction = endPos - 1;
        }
        // The position moves in one step; the checks below fold any overshoot back into the loop,
        // as mixInto does between its segments.
        this.fraction += this.rate * count;
        if (this.loopCount < 0) {
            if (this.pingPong) {
                if (this.rate < 0) {
                    if (this.fraction >= loopStartPos) {
                        return;
                    }
                    // Reflects about the loop start, as mixInto does.
                    this.fraction = loopStartPos + loopStartPos - 1 - this.fraction;
                    this.rate = -this.rate;
                }
                // Bounces between the two bounds until the position lands inside the loop.
                while (this.fraction >= loopEndPos) {
                    // With loopEndPos 51200, a position of 51300 reflects to 51099.
                    this.fraction = loopEndPos + loopEndPos - 1 - this.fraction;
                    this.rate = -this.rate;
                    if (this.fraction >= loopStartPos) {
                        return;
                    }
                    this.fraction = loopStartPos + loopStartPos - 1 - this.fraction;
                    this.rate = -this.rate;
                }
                return;
            } else if (this.rate < 0) {
                if (this.fraction < loopStartPos) {
                    // Backward wrap with loopStart 100 and loopEnd 200: a position of 25500
                    // becomes 51199 - (25699 % 25600) = 51100.
                    this.fraction = loopEndPos - 1 - (loopEndPos - 1 - this.fraction) % loopLength;
                }
            } else if (this.fraction >= loopEndPos) {
                // Forward wrap with the same loop: 51300 becomes 25600 + 25700 % 25600 = 25700.
                this.fraction = loopStartPos + (this.fraction - loopStartPos) % loopLength;
            }
        } else {
            looping: {
                if (this.loopCount > 0) {
                    if (this.pingPong) {
                        if (this.rate < 0) {
                            if (this.fraction >= loopStartPos) {
                                return;
                            }

                            this.fraction = loopStartPos + loopStartPos - 1 - this.fraction;
                            this.rate = -this.rate;
                            // Each reflection uses one loop pass; when none are left the voice
                            // plays on to the data edge from the reflected position.
                            if (--this.loopCount == 0) {
                                break looping;
                            }
                        }

                        do {
                            if (this.fraction < loopEndPos) {
                                return;
                            }

                            this.fraction = loopEndPos + loopEndPos - 1 - this.fraction;
                            this.rate = -this.rate;
                            if (--this.loopCount == 0) {
                                break;
                            }

                            if (this.fraction >= loopStartPos) {
                                return;
                            }

                            this.fraction = loopStartPos + loopStartPos - 1 - this.fraction;
                            this.rate = -this.rate;
                        } while (--this.loopCount != 0);
                    } else if (this.rate < 0) {
                        if (this.fraction >= loopStartPos) {
                            return;
                        }

                        // Whole loop lengths the position sits below the loop end: 25500 gives
                        // 25699 / 25600 = 1, so with three passes left it rises to 51100 and two
                        // remain.
                        int loops = (loopEndPos - 1 - this.fraction) / loopLength;
                        if (loops < this.loopCount) {
                            this.fraction += loopLength * loops;
                            this.loopCount -= loops;
                            return;
                        }

                        this.fraction += loopLength * this.loopCount;
                        this.loopCount = 0;
                    } else {
                        if (this.fraction < loopEndPos) {
                            return;
                        }

                        // With loopCount 2, a position of 51300 gives 25700 / 25600 = 1, so it
                        // drops to 25700 with one pass left.
                        int loops = (this.fraction - loopStartPos) / loopLength;
                        if (loops < this.loopCount) {
                            this.fraction -= loopLength * loops;
                            this.loopCount -= loops;
                            return;
                        }

                        // The last passes are used up here; the voice then plays forward through
                        // the loop body and on to the data edge.
                        this.fraction -= loopLength * this.loopCount;
                        this.loopCount = 0;
                    }
                }
            }

            // Reaching either edge of the data clamps the position to -1 or data.length << 8,
            // settles any ramp and removes the voice.
            if (this.rate < 0) {
                if (this.fraction < 0) {
                    this.fraction = -1;
                    this.finishRamp();
                    this.unlink(-1460969981);
                }
            } else if (this.fraction >= endPos) {
                this.fraction = endPos;
                this.finishRamp();
                this.unlink(-1460969981);
            }

        }
    }

    /**
     * Returns null, as sibling does, so the voice reports no node below or beside it.
     */
    @Override
    final AudioNode child() {
        return null;
    }

    /**
     * pos becomes the new volume target through setPosition, so it takes effect at once with no
     * ramp, and the pan is kept.
     */
    private final synchronized void seekTag(int pos) {
        this.setPosition(pos, this.getTag());
    }

    /**
     * Reports the target volume; a fade-out in progress reads as 0.
     */
    public final synchronized int getPosition() {
        return this.position == Integer.MIN_VALUE ? 0 : this.position;
    }

    /**
     * Ends a ramp early by snapping the levels to their targets, turning a fade-out marker into a
     * zero target first so the levels end at zero; both end-of-data paths call it before unlink.
     */
    private final void finishRamp() {
        if (this.rampRemaining != 0) {
            if (this.position == Integer.MIN_VALUE) {
                this.position = 0;
            }

            this.rampRemaining = 0;
            this.updateTargets();
        }
    }

    /**
     * Sets the speed but keeps the current direction: with rate -300, setDirection(256) leaves
     * -256.
     */
    public final synchronized void setDirection(int dir) {
        if (this.rate < 0) {
            this.rate = -dir;
        } else {
            this.rate = dir;
        }
    }

    /**
     * Speed without direction.
     */
    public final synchronized int getRate() {
        return this.rate < 0 ? -this.rate : this.rate;
    }

    /**
     * Copies loop bounds and mode from the entry, starts at the first sample and snaps the levels
     * to the position and tag targets, so play starts with no ramp.
     */
    PcmVoice(IntervalEntry entry, int rate, int position, int tag) {
        this.source = entry;
        this.loopStart = entry.startIndex;
        this.loopEnd = entry.endIndex;
        this.pingPong = entry.pingPong;
        this.rate = rate;
        this.position = position;
        this.tag = tag;
        this.fraction = 0;
        this.updateTargets();
    }

    @Override
    final AudioNode sibling() {
        return null;
    }

    /**
     * Returns 0 only when the target volume is zero and no ramp runs, the same test that makes
     * mixInto advance without mixing.
     */
    @Override
    final int consume() {
        return this.position == 0 && this.rampRemaining == 0 ? 0 : 1;
    }

    // Sets up a one-step ramp towards the current targets; returns true when a fade-out has finished.
    private final boolean advanceTargets() {
        // Only the render loops call this, and only once rampRemaining has counted down to zero,
        // which the == 0 tests below rely on.
        int targetVolume = this.position;
        int targetRight;
        int targetLeft;
        if (targetVolume == Integer.MIN_VALUE) {
            targetRight = 0;
            targetLeft = 0;
            targetVolume = 0;
        } else {
            targetLeft = leftGain(targetVolume, this.tag);
            targetRight = rightGain(targetVolume, this.tag);
        }

        // Levels already on target: a fade-out is complete and the voice is removed, otherwise the
        // ramp just ends.
        if (this.volumeCurrent == targetVolume && this.gainLeft == targetLeft && this.gainRight == targetRight) {
            if (this.position == Integer.MIN_VALUE) {
                this.position = 0;
                this.gainRight = 0;
                this.gainLeft = 0;
                this.volumeCurrent = 0;
                this.unlink(-1460969981);
                return true;
            } else {
                this.updateTargets();
                return false;
            }
        } else {
            // Unit steps close whatever gap the truncated steps of glideTo or setRampTarget leave:
            // fading 10 over 3 samples steps by -3 and stops at 1, so one more sample at -1
            // follows.
            if (this.volumeCurrent < targetVolume) {
                this.gainRightStep = 1;
                this.rampRemaining = targetVolume - this.volumeCurrent;
            } else if (this.volumeCurrent > targetVolume) {
                this.gainRightStep = -1;
                this.rampRemaining = this.volumeCurrent - targetVolume;
            } else {
                this.gainRightStep = 0;
            }

            if (this.gainLeft < targetLeft) {
                this.gainLeftStep = 1;
                // rampRemaining takes the smallest non-zero gap, so no level passes its target:
                // gaps of 10, 5 and 5 give a 5-sample ramp, and the next call finishes the volume
                // alone.
                if (this.rampRemaining == 0 || this.rampRemaining > targetLeft - this.gainLeft) {
                    this.rampRemaining = targetLeft - this.gainLeft;
                }
            } else if (this.gainLeft > targetLeft) {
                this.gainLeftStep = -1;
                if (this.rampRemaining == 0 || this.rampRemaining > this.gainLeft - targetLeft) {
                    this.rampRemaining = this.gainLeft - targetLeft;
                }
            } else {
                this.gainLeftStep = 0;
            }

            if (this.gainRight < targetRight) {
                this.gainRightDelta = 1;
                if (this.rampRemaining == 0 || this.rampRemaining > targetRight - this.gainRight) {
                    this.rampRemaining = targetRight - this.gainRight;
                }
            } else if (this.gainRight > targetRight) {
                this.gainRightDelta = -1;
                if (this.rampRemaining == 0 || this.rampRemaining > this.gainRight - targetRight) {
                    this.rampRemaining = this.gainRight - targetRight;
                }
            } else {
                this.gainRightDelta = 0;
            }

            return false;
        }
    }

    /**
     * Rough 0 to 255 level: |volumeCurrent| * 3 / 64, reduced in proportion to how far a
     * non-looping play has got, or by the share of data before loopStart for counted loops;
     * endless loops keep the full value.
     */
    @Override
    final int getLevel() {
        int scaled = this.volumeCurrent * 3 >> 6;
        // Absolute value without a branch: for -5, -5 ^ -1 is 4, and adding the sign bit gives 5.
        int volume = (scaled ^ scaled >> 31) + (scaled >>> 31);
        if (this.loopCount == 0) {
            // volumeCurrent 1024 gives 48, and halfway through the data it drops to 24; the long
            // multiply keeps volume times fraction from overflowing.
            volume -= volume * (long) this.fraction / (((IntervalEntry) this.source).data.length << 8);
        } else if (this.loopCount >= 0) {
            volume -= volume * this.loopStart / ((IntervalEntry) this.source).data.length;
        }

        return volume > 255 ? 255 : volume;
    }

    /**
     * Adds this voice into output from offset for length samples, splitting the span at loop
     * bounds and the data edge and looping or stopping as loopCount and pingPong say.
     */
    @Override
    public final synchronized void mixInto(int[] output, int offset, int length) {
        // Silent with no ramp: only the position has to move, so advance does that without
        // touching the buffer.
        if (this.position == 0 && this.rampRemaining == 0) {
            this.advance(length);
        } else {
            IntervalEntry entry = (IntervalEntry) this.source;
            int loopStartPos = loopStart << 8;
            int loopEndPos = loopEnd << 8;
            int endPos = entry.data.length << 8;
            int loopLength = loopEndPos - loopStartPos;
            if (loopLength <= 0) {
                this.loopCount = 0;
            }

            // end is the exclusive output index; offset moves forward as each segment is written.
            int end = length + offset;
            looping:
            {
                if (this.fraction < 0) {
                    if (this.rate <= 0) {
                        this.finishRamp();
                        this.unlink(-1460969981);
                        return;
                    }

                    this.fraction = 0;
                }

                if (this.fraction >= endPos) {
                    if (this.rate >= 0) {
                        this.finishRamp();
                        this.unlink(-1460969981);
                        return;
                    }

                    this.fraction = endPos - 1;
                }

                if (this.loopCount < 0) {
                    if (this.pingPong) {
                        if (this.rate < 0) {
                            // Each render call stops at the loop bound or at end, so a position
                            // still inside the loop means the buffer is full. The last argument is
                            // the neighbour sample across the bound: the bound sample itself for
                            // ping-pong, the opposite loop edge when wrapping, 0 past the data.
                            offset = this.renderBackward(output, offset, loopStartPos, end, entry.data[this.loopStart]);
                            if (this.fraction >= loopStartPos) {
                                return;
                            }

                            this.fraction = loopStartPos + loopStartPos - 1 - this.fraction;
                            this.rate = -this.rate;
                        }

                        // Endless ping-pong alternates forward and backward spans until one stops
                        // short of its bound.
                        while (true) {
                            offset = this.renderRange(output, offset, loopEndPos, end, entry.data[this.loopEnd - 1]);
                            if (this.fraction < loopEndPos) {
                                return;
                            }

                            this.fraction = loopEndPos + loopEndPos - 1 - this.fraction;
                            this.rate = -this.rate;
                            offset = this.renderBackward(output, offset, loopStartPos, end, entry.data[this.loopStart]);
                            if (this.fraction >= loopStartPos) {
                                return;
                            }

                            this.fraction = loopStartPos + loopStartPos - 1 - this.fraction;
                            this.rate = -this.rate;
                        }
                    } else if (this.rate < 0) {
                        // Endless backward loop: each time the position drops below the start it
                        // wraps to the top with the remainder kept.
                        while (true) {
                            offset = this.renderBackward(output, offset, loopStartPos, end, entry.data[this.loopEnd - 1]);
                            if (this.fraction >= loopStartPos) {
                                return;
                            }

                            this.fraction = loopEndPos - 1 - (loopEndPos - 1 - this.fraction) % loopLength;
                        }
                    } else {
                        while (true) {
                            // Endless forward loop: passing loopEnd wraps back with the remainder
                            // kept, and data[loopStart] is the neighbour for the last sample.
                            offset = this.renderRange(output, offset, loopEndPos, end, entry.data[this.loopStart]);
                            if (this.fraction < loopEndPos) {
                                return;
                            }

                            this.fraction = loopStartPos + (this.fraction - loopStartPos) % loopLength;
                        }
                    }
                } else {
                    if (this.loopCount > 0) {
                        if (this.pingPong) {
                            if (this.rate < 0) {
                                offset = this.renderBackward(output, offset, loopStartPos, end, entry.data[this.loopStart]);
                                if (this.fraction >= loopStartPos) {
                                    return;
                                }

                                this.fraction = loopStartPos + loopStartPos - 1 - this.fraction;
                                this.rate = -this.rate;
                                // Reflections use up passes; once none are left the loop section
                                // is left and the rest of the data is played.
                                if (--this.loopCount == 0) {
                                    break looping;
                                }
                            }

                            do {
                                offset = this.renderRange(output, offset, loopEndPos, end, entry.data[this.loopEnd - 1]);
                                if (this.fraction < loopEndPos) {
                                    return;
                                }

                                this.fraction = loopEndPos + loopEndPos - 1 - this.fraction;
                                this.rate = -this.rate;
                                if (--this.loopCount == 0) {
                                    break looping;
                                }

                                offset = this.renderBackward(output, offset, loopStartPos, end, entry.data[this.loopStart]);
                                if (this.fraction >= loopStartPos) {
                                    return;
                                }

                                this.fraction = loopStartPos + loopStartPos - 1 - this.fraction;
                                this.rate = -this.rate;
                            } while (--this.loopCount != 0);
                        } else if (this.rate < 0) {
                            while (true) {
                                offset = this.renderBackward(output, offset, loopStartPos, end, entry.data[this.loopEnd - 1]);
                                if (this.fraction >= loopStartPos) {
                                    return;
                                }

                                // The same pass accounting as in advance, repeated after each span
                                // because one buffer can run through the loop several times.
                                int loops = (loopEndPos - 1 - this.fraction) / loopLength;
                                if (loops >= this.loopCount) {
                                    this.fraction += loopLength * this.loopCount;
                                    this.loopCount = 0;
                                    break;
                                }

                                this.fraction += loopLength * loops;
                                this.loopCount -= loops;
                            }
                        } else {
                            while (true) {
                                offset = this.renderRange(output, offset, loopEndPos, end, entry.data[this.loopStart]);
                                if (this.fraction < loopEndPos) {
                                    return;
                                }

                                int loops = (this.fraction - loopStartPos) / loopLength;
                                if (loops >= this.loopCount) {
                                    this.fraction -= loopLength * this.loopCount;
                                    this.loopCount = 0;
                                    break;
                                }

                                this.fraction -= loopLength * loops;
                                this.loopCount -= loops;
                            }
                        }
                    }
                }
            }

            // Final span with no loop left: plays to the data edge with silence as the neighbour
            // past it, then stops the voice if the edge was reached.
            if (this.rate < 0) {
                this.renderBackward(output, offset, 0, end, 0);
                if (this.fraction < 0) {
                    this.fraction = -1;
                    this.finishRamp();
                    this.unlink(-1460969981);
                }
            } else {
                this.renderRange(output, offset, endPos, end, 0);
                if (this.fraction >= endPos) {
                    this.fraction = endPos;
                    this.finishRamp();
                    this.unlink(-1460969981);
                }
            }

        }
    }

    /**
     * Changes the pan to sampleIndex at once and keeps the volume target; during a fade-out
     * getPosition gives 0, so the fade is replaced by silence.
     */
    public final synchronized void seekSample(int sampleIndex) {
        this.setPosition(this.getPosition(), sampleIndex);
    }

    /**
     * Sets the volume target to fraction * 64 at once and keeps the pan, so 100 becomes 6400.
     */
    public final synchronized void seekFraction(int fraction) {
        this.setPosition(fraction << 6, this.getTag());
    }

    /**
     * True once the position is outside the data, which includes the -1 and data.length << 8
     * values left when the voice stops.
     */
    public final synchronized boolean isAtEnd() {
        if (this.fraction >= 0 && this.fraction < ((IntervalEntry) this.source).data.length << 8) {
            return false;
        }
        return true;
    }

    /**
     * Ramps toward volume sampleCount over at most totalSamples output samples, keeping the pan.
     */
    public final synchronized void restart(int totalSamples, int sampleCount) {
        this.glideTo(totalSamples, sampleCount, this.getTag());
    }

    /**
     * Takes effect at the next mixInto or advance, which read loopCount fresh each time.
     */
    public final synchronized void setMode(int loopCount) {
        this.loopCount = loopCount;
    }

    // Right channel gain; a negative tag yields the negated volume.
    private static final int rightGain(int baseValue, int tagValue) {
        // Dividing the tag by 8192 makes the centre tag 8192 give the full base value, tag 16384
        // about 1.414 times it and tag 0 nothing.
        return tagValue < 0 ? -baseValue : (int) (baseValue * Math.sqrt(tagValue * 0.0001220703125) + 0.5);
    }

    /**
     * Moves the play position, in 1/256 sample units, clamped to -1 through data.length << 8, the
     * same edge values mixInto treats as finished.
     */
    public final synchronized void setSourceOffset(int sourceOffset) {
        int limit = ((IntervalEntry) this.source).data.length << 8;
        if (sourceOffset < -1) {
            sourceOffset = -1;
        }

        if (sourceOffset > limit) {
            sourceOffset = limit;
        }

        this.fraction = sourceOffset;
    }

    /**
     * True while a volume or pan ramp, including a fade-out, still has samples to run.
     */
    public final synchronized boolean isRamping() {
        if (this.rampRemaining != 0) {
            return true;
        }
        return false;
    }

    public final synchronized void setReverse(boolean reverse) {
        // Takes |rate| with the same sign trick as getLevel, then negates it for backward
        // play.
        this.rate = (this.rate ^ this.rate >> 31) + (this.rate >>> 31);
        if (reverse) {
            this.rate = -this.rate;
        }
    }

    // Fades the voice out over at most targetRamp samples, or stops it at once when targetRamp is 0.
    public final synchronized void setRampTarget(int targetRamp) {
        if (targetRamp == 0) {
            this.seekTag(0);
            this.unlink(-1460969981);
        } else {
            // With both stereo gains at zero the voice is dropped at once, whatever volumeCurrent
            // holds.
            if (this.gainLeft == 0 && this.gainRight == 0) {
                this.rampRemaining = 0;
                this.position = 0;
                this.volumeCurrent = 0;
                this.unlink(-1460969981);
                return;
            }

            // Largest absolute level; capping the ramp to it keeps the biggest step at least one
            // unit, so a level of 40 faded over 100 samples becomes 40 samples at -1.
            int largest = -this.volumeCurrent;
            if (this.volumeCurrent > largest) {
                largest = this.volumeCurrent;
            }

            if (-this.gainLeft > largest) {
                largest = -this.gainLeft;
            }

            if (this.gainLeft > largest) {
                largest = this.gainLeft;
            }

            if (-this.gainRight > largest) {
                largest = -this.gainRight;
            }

            if (this.gainRight > largest) {
                largest = this.gainRight;
            }

            if (targetRamp > largest) {
                targetRamp = largest;
            }

            this.rampRemaining = targetRamp;
            // This is the fade-out marker. advanceTargets and advance take it as a zero target and
            // remove the voice once that is reached.
            this.position = Integer.MIN_VALUE;
            // Steps round toward zero, so levels can stop short of zero; advanceTargets then
            // closes the gap one unit per sample.
            this.gainRightStep = -this.volumeCurrent / targetRamp;
            this.gainLeftStep = -this.gainLeft / targetRamp;
            this.gainRightDelta = -this.gainRight / targetRamp;
        }

    }

    /**
     * Ramps volume to sampleCount and pan to amplitude over at most totalSamples output samples.
     */
    public final synchronized void glideTo(int totalSamples, int sampleCount, int amplitude) {
        // Zero length jumps straight to the new volume and pan.
        if (totalSamples == 0) {
            this.setPosition(sampleCount, amplitude);
        } else {
            int left = leftGain(sampleCount, amplitude);
            int right = rightGain(sampleCount, amplitude);
            // Stereo gains already match: any ramp is cancelled and position and tag stay as they
            // were, even when the volume differs.
            if (this.gainLeft == left && this.gainRight == right) {
                this.rampRemaining = 0;
            } else {
                // Capping totalSamples to the largest gap keeps the biggest step non-zero: a climb
                // from 0 to 100 asked over 500 samples runs 100 samples at +1.
                int largest = sampleCount - this.volumeCurrent;
                if (this.volumeCurrent - sampleCount > largest) {
                    largest = this.volumeCurrent - sampleCount;
                }

                if (left - this.gainLeft > largest) {
                    largest = left - this.gainLeft;
                }

                if (this.gainLeft - left > largest) {
                    largest = this.gainLeft - left;
                }

                if (right - this.gainRight > largest) {
                    largest = right - this.gainRight;
                }

                if (this.gainRight - right > largest) {
                    largest = this.gainRight - right;
                }

                if (totalSamples > largest) {
                    totalSamples = largest;
                }

                // position and tag become the targets, so advanceTargets can finish any remainder
                // the truncated steps leave.
                this.rampRemaining = totalSamples;
                this.position = sampleCount;
                this.tag = amplitude;
                this.gainRightStep = (sampleCount - this.volumeCurrent) / totalSamples;
                this.gainLeftStep = (left - this.gainLeft) / totalSamples;
                this.gainRightDelta = (right - this.gainRight) / totalSamples;
            }
        }

    }

    /**
     * Pan tag, with any negative value reported as -1.
     */
    public final synchronized int getTag() {
        return this.tag < 0 ? -1 : this.tag;
    }

    /**
     * Builds a voice only for an entry with data to play; missing or empty data gives null.
     */
    public static final PcmVoice create(IntervalEntry entry, int rate, int volume, int panTag) {
        if (entry.data != null && entry.data.length != 0) {
            return new PcmVoice(entry, rate, volume, panTag);
        }
        return null;
    }

    /**
     * Unit-rate backward copy into mono output: reads from fraction >> 8 down to srcEnd >> 8
     * inclusive, capped at dstEnd. From index 101 down to 100 it writes two samples and leaves the
     * position at 99 << 8.
     */
    private static final int mixBackwardFlat(byte[] src, int[] dst, int fraction, int dstIdx, int gain, int unused1, int dstEnd, int srcEnd, PcmVoice chan) {
        int srcIdx = fraction >> 8;
        int srcStop = srcEnd >> 8;
        // gain << 2 matches the interpolating mixers, whose (sample << 8) * gain >> 6 is also
        // sample * gain * 4.
        int amp = gain << 2;
        int stop = dstIdx + srcIdx - (srcStop - 1);
        if (stop > dstEnd) {
            stop = dstEnd;
        }

        // Unrolled by four: stop is lowered by 3 so a block never passes it, and the single-step
        // loop writes the up to three left over.
        stop -= 3;
        while (dstIdx < stop) {
            dst[dstIdx++] += src[srcIdx--] * amp;
            dst[dstIdx++] += src[srcIdx--] * amp;
            dst[dstIdx++] += src[srcIdx--] * amp;
            dst[dstIdx++] += src[srcIdx--] * amp;
        }

        stop += 3;
        while (dstIdx < stop) {
            dst[dstIdx++] += src[srcIdx--] * amp;
        }

        chan.fraction = srcIdx << 8;
        return dstIdx;
    }

    /**
     * Unit-rate forward copy into mono output: reads from fraction >> 8 up to but not including
     * srcEnd >> 8, capped at dstEnd, and leaves the position just after the last sample read.
     */
    private static final int mixForwardFlat(byte[] src, int[] dst, int fraction, int dstIdx, int gain, int unused1, int dstEnd, int srcEnd, PcmVoice chan) {
        int srcIdx = fraction >> 8;
        int srcStop = srcEnd >> 8;
        int amp = gain << 2;
        int stop = dstIdx + srcStop - srcIdx;
        if (stop > dstEnd) {
            stop = dstEnd;
        }

        stop -= 3;
        while (dstIdx < stop) {
            dst[dstIdx++] += src[srcIdx++] * amp;
            dst[dstIdx++] += src[srcIdx++] * amp;
            dst[dstIdx++] += src[srcIdx++] * amp;
            dst[dstIdx++] += src[srcIdx++] * amp;
        }

        stop += 3;
        while (dstIdx < stop) {
            dst[dstIdx++] += src[srcIdx++] * amp;
        }

        chan.fraction = srcIdx << 8;
        return dstIdx;
    }

    /**
     * Unit-rate forward copy with the mono level ramping per sample; the stereo gains move by
     * their steps for the same count so all three levels advance together.
     */
    private static final int mixForwardRamp(byte[] src, int[] dst, int fraction, int dstIdx, int gain, int gainStep, int unused1, int dstEnd, int srcEnd, PcmVoice chan) {
        int srcIdx = fraction >> 8;
        int srcStop = srcEnd >> 8;
        int amp = gain << 2;
        int ampStep = gainStep << 2;
        int stop = dstIdx + srcStop - srcIdx;
        if (stop > dstEnd) {
            stop = dstEnd;
        }

        // The loop writes exactly stop - dstIdx samples, so the stereo gains can be moved in bulk
        // up front.
        chan.gainLeft += chan.gainLeftStep * (stop - dstIdx);
        chan.gainRight += chan.gainRightDelta * (stop - dstIdx);
        stop -= 3;
        while (dstIdx < stop) {
            dst[dstIdx++] += src[srcIdx++] * amp;
            amp += ampStep;
            dst[dstIdx++] += src[srcIdx++] * amp;
            amp += ampStep;
            dst[dstIdx++] += src[srcIdx++] * amp;
            amp += ampStep;
            dst[dstIdx++] += src[srcIdx++] * amp;
            amp += ampStep;
        }

        stop += 3;
        while (dstIdx < stop) {
            dst[dstIdx++] += src[srcIdx++] * amp;
            amp += ampStep;
        }

        // amp holds the level times 4, so shifting right by 2 stores the ramped mono level.
        chan.volumeCurrent = amp >> 2;
        chan.fraction = srcIdx << 8;
        return dstIdx;
    }

    /**
     * Backward twin of mixForwardRamp, with the same bulk update of the stereo gains.
     */
    private static final int mixBackwardRamp(byte[] src, int[] dst, int fraction, int dstIdx, int gain, int gainStep, int unused1, int dstEnd, int srcEnd, PcmVoice chan) {
        int srcIdx = fraction >> 8;
        int srcStop = srcEnd >> 8;
        int amp = gain << 2;
        int ampStep = gainStep << 2;
        int stop = dstIdx + srcIdx - (srcStop - 1);
        if (stop > dstEnd) {
            stop = dstEnd;
        }

        chan.gainLeft += chan.gainLeftStep * (stop - dstIdx);
        chan.gainRight += chan.gainRightDelta * (stop - dstIdx);
        stop -= 3;
        while (dstIdx < stop) {
            dst[dstIdx++] += src[srcIdx--] * amp;
            amp += ampStep;
            dst[dstIdx++] += src[srcIdx--] * amp;
            amp += ampStep;
            dst[dstIdx++] += src[srcIdx--] * amp;
            amp += ampStep;
            dst[dstIdx++] += src[srcIdx--] * amp;
            amp += ampStep;
        }

        stop += 3;
        while (dstIdx < stop) {
            dst[dstIdx++] += src[srcIdx--] * amp;
            amp += ampStep;
        }

        chan.volumeCurrent = amp >> 2;
        chan.fraction = srcIdx << 8;
        return dstIdx;
    }

    /**
     * Unit-rate forward copy into interleaved stereo output with fixed left and right gains;
     * dstIdx, dstEnd and the return value count frames, not ints.
     */
    private static final int mixForwardStereoFlat(int unused0, byte[] src, int[] dst, int fraction, int dstIdx, int gainLeft, int gainRight, int unused1, int dstEnd, int srcEnd, PcmVoice chan) {
        int srcIdx = fraction >> 8;
        int srcStop = srcEnd >> 8;
        int leftAmp = gainLeft << 2;
        int rightAmp = gainRight << 2;
        int stop = dstIdx + srcStop - srcIdx;
        if (stop > dstEnd) {
            stop = dstEnd;
        }

        // Stereo output is interleaved, two ints per frame.
        int pos = dstIdx << 1;
        int posStop = stop << 1;
        // A block writes 8 ints, and since pos is even, pos < posStop - 6 means the whole block
        // fits.
        posStop -= 6;
        byte sample;
        while (pos < posStop) {
            sample = src[srcIdx++];
            dst[pos++] += sample * leftAmp;
            dst[pos++] += sample * rightAmp;
            sample = src[srcIdx++];
            dst[pos++] += sample * leftAmp;
            dst[pos++] += sample * rightAmp;
            sample = src[srcIdx++];
            dst[pos++] += sample * leftAmp;
            dst[pos++] += sample * rightAmp;
            sample = src[srcIdx++];
            dst[pos++] += sample * leftAmp;
            dst[pos++] += sample * rightAmp;
        }

        posStop += 6;
        while (pos < posStop) {
            sample = src[srcIdx++];
            dst[pos++] += sample * leftAmp;
            dst[pos++] += sample * rightAmp;
        }

        chan.fraction = srcIdx << 8;
        return pos >> 1;
    }

    /**
     * Backward twin of mixForwardStereoFlat, reading down to srcEnd >> 8 inclusive.
     */
    private static final int mixBackwardStereoFlat(int unused0, byte[] src, int[] dst, int fraction, int dstIdx, int gainLeft, int gainRight, int unused1, int dstEnd, int srcEnd, PcmVoice chan) {
        int srcIdx = fraction >> 8;
        int srcStop = srcEnd >> 8;
        int leftAmp = gainLeft << 2;
        int rightAmp = gainRight << 2;
        int stop = dstIdx + srcIdx - (srcStop - 1);
        if (stop > dstEnd) {
            stop = dstEnd;
        }

        int pos = dstIdx << 1;
        int posStop = stop << 1;
        posStop -= 6;
        byte sample;
        while (pos < posStop) {
            sample = src[srcIdx--];
            dst[pos++] += sample * leftAmp;
            dst[pos++] += sample * rightAmp;
            sample = src[srcIdx--];
            dst[pos++] += sample * leftAmp;
            dst[pos++] += sample * rightAmp;
            sample = src[srcIdx--];
            dst[pos++] += sample * leftAmp;
            dst[pos++] += sample * rightAmp;
            sample = src[srcIdx--];
            dst[pos++] += sample * leftAmp;
            dst[pos++] += sample * rightAmp;
        }

        posStop += 6;
        while (pos < posStop) {
            sample = src[srcIdx--];
            dst[pos++] += sample * leftAmp;
            dst[pos++] += sample * rightAmp;
        }

        chan.fraction = srcIdx << 8;
        return pos >> 1;
    }

    /**
     * Stereo unit-rate copy in which the left and right gains ramp per frame, while the mono level
     * moves in bulk for the same frame count.
     */
    private static final int mixForwardStereoRamp(int unused0, byte[] src, int[] dst, int fraction, int dstIdx, int gainLeft, int gainRight, int gainLeftStep, int gainRightStep, int unused1, int dstEnd, int srcEnd, PcmVoice chan) {
        int srcIdx = fraction >> 8;
        int srcStop = srcEnd >> 8;
        int leftAmp = gainLeft << 2;
        int rightAmp = gainRight << 2;
        int leftAmpStep = gainLeftStep << 2;
        int rightAmpStep = gainRightStep << 2;
        int stop = dstIdx + srcStop - srcIdx;
        if (stop > dstEnd) {
            stop = dstEnd;
        }

        chan.volumeCurrent += chan.gainRightStep * (stop - dstIdx);
        int pos = dstIdx << 1;
        int posStop = stop << 1;
        posStop -= 6;
        byte sample;
        while (pos < posStop) {
            sample = src[srcIdx++];
            dst[pos++] += sample * leftAmp;
            leftAmp += leftAmpStep;
            dst[pos++] += sample * rightAmp;
            rightAmp += rightAmpStep;
            sample = src[srcIdx++];
            dst[pos++] += sample * leftAmp;
            leftAmp += leftAmpStep;
            dst[pos++] += sample * rightAmp;
            rightAmp += rightAmpStep;
            sample = src[srcIdx++];
            dst[pos++] += sample * leftAmp;
            leftAmp += leftAmpStep;
            dst[pos++] += sample * rightAmp;
            rightAmp += rightAmpStep;
            sample = src[srcIdx++];
            dst[pos++] += sample * leftAmp;
            leftAmp += leftAmpStep;
            dst[pos++] += sample * rightAmp;
            rightAmp += rightAmpStep;
        }

        posStop += 6;
        while (pos < posStop) {
            sample = src[srcIdx++];
            dst[pos++] += sample * leftAmp;
            leftAmp += leftAmpStep;
            dst[pos++] += sample * rightAmp;
            rightAmp += rightAmpStep;
        }

        // Stores the ramped gains back, undoing the factor of 4.
        chan.gainLeft = leftAmp >> 2;
        chan.gainRight = rightAmp >> 2;
        chan.fraction = srcIdx << 8;
        return pos >> 1;
    }

    /**
     * Backward twin of mixForwardStereoRamp.
     */
    private static final int mixBackwardStereoRamp(int unused0, byte[] src, int[] dst, int fraction, int dstIdx, int gainLeft, int gainRight, int gainLeftStep, int gainRightStep, int unused1, int dstEnd, int srcEnd, PcmVoice chan) {
        int srcIdx = fraction >> 8;
        int srcStop = srcEnd >> 8;
        int leftAmp = gainLeft << 2;
        int rightAmp = gainRight << 2;
        int leftAmpStep = gainLeftStep << 2;
        int rightAmpStep = gainRightStep << 2;
        int stop = dstIdx + srcIdx - (srcStop - 1);
        if (stop > dstEnd) {
            stop = dstEnd;
        }

        chan.volumeCurrent += chan.gainRightStep * (stop - dstIdx);
        int pos = dstIdx << 1;
        int posStop = stop << 1;
        posStop -= 6;
        byte sample;
        while (pos < posStop) {
            sample = src[srcIdx--];
            dst[pos++] += sample * leftAmp;
            leftAmp += leftAmpStep;
            dst[pos++] += sample * rightAmp;
            rightAmp += rightAmpStep;
            sample = src[srcIdx--];
            dst[pos++] += sample * leftAmp;
            leftAmp += leftAmpStep;
            dst[pos++] += sample * rightAmp;
            rightAmp += rightAmpStep;
            sample = src[srcIdx--];
            dst[pos++] += sample * leftAmp;
            leftAmp += leftAmpStep;
            dst[pos++] += sample * rightAmp;
            rightAmp += rightAmpStep;
            sample = src[srcIdx--];
            dst[pos++] += sample * leftAmp;
            leftAmp += leftAmpStep;
            dst[pos++] += sample * rightAmp;
            rightAmp += rightAmpStep;
        }

        posStop += 6;
        while (pos < posStop) {
            sample = src[srcIdx--];
            dst[pos++] += sample * leftAmp;
            leftAmp += leftAmpStep;
            dst[pos++] += sample * rightAmp;
            rightAmp += rightAmpStep;
        }

        chan.gainLeft = leftAmp >> 2;
        chan.gainRight = rightAmp >> 2;
        chan.fraction = srcIdx << 8;
        return pos >> 1;
    }

    // Linear interpolation; past the last whole sample, lastSample is used as the next value.
    private static final int mixForwardLinear(int unused0, int unused1, byte[] src, int[] dst, int fraction, int dstIdx, int gain, int unused2, int dstEnd, int srcEnd, PcmVoice chan, int rate, int lastSample) {
        int stop;
        // Output samples whose position stays below srcEnd - 256, so src[srcIdx + 1] is still
        // inside, by rounded-up division: srcEnd 256000, fraction 255000 and rate 256 give 999 /
        // 256 = 3. A zero rate would divide by zero, so it fills to dstEnd.
        if (rate == 0 || (stop = dstIdx + (srcEnd - fraction + rate - 257) / rate) > dstEnd) {
            stop = dstEnd;
        }

        while (dstIdx < stop) {
            int srcIdx = fraction >> 8;
            byte sample = src[srcIdx];
            // The low 8 bits weight the next sample: at 128 the value lies halfway between the
            // two.
            dst[dstIdx++] += ((sample << 8) + (src[srcIdx + 1] - sample) * (fraction & 0xff)) * gain >> 6;
            fraction += rate;
        }

        // Positions still below srcEnd, blended toward lastSample: continuing the example, (256000
        // - 255768 + 255) / 256 = 1 sample.
        if (rate == 0 || (stop = dstIdx + (srcEnd - fraction + rate - 1) / rate) > dstEnd) {
            stop = dstEnd;
        }

        while (dstIdx < stop) {
            byte sample = src[fraction >> 8];
            dst[dstIdx++] += ((sample << 8) + (lastSample - sample) * (fraction & 0xff)) * gain >> 6;
            fraction += rate;
        }

        chan.fraction = fraction;
        return dstIdx;
    }

    /**
     * Backward interpolating mono mixer; rate is negative, and each output blends src[srcIdx - 1]
     * with src[srcIdx] by the low 8 bits.
     */
    private static final int mixBackwardLinear(int unused0, int unused1, byte[] src, int[] dst, int fraction, int dstIdx, int gain, int unused2, int dstEnd, int srcEnd, PcmVoice chan, int rate, int lastSample) {
        int stop;
        // Positions at or above srcEnd + 256, so srcIdx - 1 stays inside: srcEnd 25600, fraction
        // 26000 and rate -256 give -400 / -256 = 1.
        if (rate == 0 || (stop = dstIdx + (srcEnd + 256 - fraction + rate) / rate) > dstEnd) {
            stop = dstEnd;
        }

        while (dstIdx < stop) {
            int srcIdx = fraction >> 8;
            byte sample = src[srcIdx - 1];
            dst[dstIdx++] += ((sample << 8) + (src[srcIdx] - sample) * (fraction & 0xff)) * gain >> 6;
            fraction += rate;
        }

        // Positions still at or above srcEnd, blended from lastSample toward src[fraction >> 8];
        // the example goes on at 25744 for one more sample.
        if (rate == 0 || (stop = dstIdx + (srcEnd - fraction + rate) / rate) > dstEnd) {
            stop = dstEnd;
        }

        while (dstIdx < stop) {
            dst[dstIdx++] += ((lastSample << 8) + (src[fraction >> 8] - lastSample) * (fraction & 0xff)) * gain >> 6;
            fraction += rate;
        }

        chan.fraction = fraction;
        return dstIdx;
    }

    /**
     * Interpolating mono mixer with a ramping level.
     */
    private static final int mixForwardLinearRamp(int unused0, int unused1, byte[] src, int[] dst, int fraction, int dstIdx, int gain, int gainStep, int unused2, int dstEnd, int srcEnd, PcmVoice chan, int rate, int lastSample) {
        // Subtracting step times the start index now and adding step times the end index later
        // moves the stereo gains by exactly the samples written.
        chan.gainLeft -= chan.gainLeftStep * dstIdx;
        chan.gainRight -= chan.gainRightDelta * dstIdx;
        int stop;
        if (rate == 0 || (stop = dstIdx + (srcEnd - fraction + rate - 257) / rate) > dstEnd) {
            stop = dstEnd;
        }

        while (dstIdx < stop) {
            int srcIdx = fraction >> 8;
            byte sample = src[srcIdx];
            dst[dstIdx++] += ((sample << 8) + (src[srcIdx + 1] - sample) * (fraction & 0xff)) * gain >> 6;
            gain += gainStep;
            fraction += rate;
        }

        if (rate == 0 || (stop = dstIdx + (srcEnd - fraction + rate - 1) / rate) > dstEnd) {
            stop = dstEnd;
        }

        while (dstIdx < stop) {
            byte sample = src[fraction >> 8];
            dst[dstIdx++] += ((sample << 8) + (lastSample - sample) * (fraction & 0xff)) * gain >> 6;
            gain += gainStep;
            fraction += rate;
        }

        chan.gainLeft += chan.gainLeftStep * dstIdx;
        chan.gainRight += chan.gainRightDelta * dstIdx;
        // gain is the unscaled level here, so it is stored as it is.
        chan.volumeCurrent = gain;
        chan.fraction = fraction;
        return dstIdx;
    }

    /**
     * Backward twin of mixForwardLinearRamp, with the same bulk update of the stereo gains.
     */
    private static final int mixBackwardLinearRamp(int unused0, int unused1, byte[] src, int[] dst, int fraction, int dstIdx, int gain, int gainStep, int unused2, int dstEnd, int srcEnd, PcmVoice chan, int rate, int lastSample) {
        chan.gainLeft -= chan.gainLeftStep * dstIdx;
        chan.gainRight -= chan.gainRightDelta * dstIdx;
        int stop;
        if (rate == 0 || (stop = dstIdx + (srcEnd + 256 - fraction + rate) / rate) > dstEnd) {
            stop = dstEnd;
        }

        while (dstIdx < stop) {
            int srcIdx = fraction >> 8;
            byte sample = src[srcIdx - 1];
            dst[dstIdx++] += ((sample << 8) + (src[srcIdx] - sample) * (fraction & 0xff)) * gain >> 6;
            gain += gainStep;
            fraction += rate;
        }

        if (rate == 0 || (stop = dstIdx + (srcEnd - fraction + rate) / rate) > dstEnd) {
            stop = dstEnd;
        }

        while (dstIdx < stop) {
            dst[dstIdx++] += ((lastSample << 8) + (src[fraction >> 8] - lastSample) * (fraction & 0xff)) * gain >> 6;
            gain += gainStep;
            fraction += rate;
        }

        chan.gainLeft += chan.gainLeftStep * dstIdx;
        chan.gainRight += chan.gainRightDelta * dstIdx;
        chan.volumeCurrent = gain;
        chan.fraction = fraction;
        return dstIdx;
    }

    /**
     * Interpolating stereo mixer: one blended value per frame goes to both channels with their own
     * gains.
     */
    private static final int mixForwardLinearStereo(int unused0, int unused1, byte[] src, int[] dst, int fraction, int dstIdx, int gainLeft, int gainRight, int unused2, int dstEnd, int srcEnd, PcmVoice chan, int rate, int lastSample) {
        int stop;
        if (rate == 0 || (stop = dstIdx + (srcEnd - fraction + rate - 257) / rate) > dstEnd) {
            stop = dstEnd;
        }

        int pos = dstIdx << 1;
        int posStop = stop << 1;
        while (pos < posStop) {
            int srcIdx = fraction >> 8;
            byte sample = src[srcIdx];
            int value = (sample << 8) + (src[srcIdx + 1] - sample) * (fraction & 0xff);
            dst[pos++] += value * gainLeft >> 6;
            dst[pos++] += value * gainRight >> 6;
            fraction += rate;
        }

        // pos >> 1 turns the int index back into a frame index for the second count.
        if (rate == 0 || (stop = (pos >> 1) + (srcEnd - fraction + rate - 1) / rate) > dstEnd) {
            stop = dstEnd;
        }

        posStop = stop << 1;
        while (pos < posStop) {
            byte sample = src[fraction >> 8];
            int value = (sample << 8) + (lastSample - sample) * (fraction & 0xff);
            dst[pos++] += value * gainLeft >> 6;
            dst[pos++] += value * gainRight >> 6;
            fraction += rate;
        }

        chan.fraction = fraction;
        return pos >> 1;
    }

    /**
     * Backward twin of mixForwardLinearStereo.
     */
    private static final int mixBackwardLinearStereo(int unused0, int unused1, byte[] src, int[] dst, int fraction, int dstIdx, int gainLeft, int gainRight, int unused2, int dstEnd, int srcEnd, PcmVoice chan, int rate, int lastSample) {
        int stop;
        if (rate == 0 || (stop = dstIdx + (srcEnd + 256 - fraction + rate) / rate) > dstEnd) {
            stop = dstEnd;
        }

        int pos = dstIdx << 1;
        int posStop = stop << 1;
        while (pos < posStop) {
            int srcIdx = fraction >> 8;
            byte sample = src[srcIdx - 1];
            int value = (sample << 8) + (src[srcIdx] - sample) * (fraction & 0xff);
            dst[pos++] += value * gainLeft >> 6;
            dst[pos++] += value * gainRight >> 6;
            fraction += rate;
        }

        if (rate == 0 || (stop = (pos >> 1) + (srcEnd - fraction + rate) / rate) > dstEnd) {
            stop = dstEnd;
        }

        posStop = stop << 1;
        while (pos < posStop) {
            int value = (lastSample << 8) + (src[fraction >> 8] - lastSample) * (fraction & 0xff);
            dst[pos++] += value * gainLeft >> 6;
            dst[pos++] += value * gainRight >> 6;
            fraction += rate;
        }

        chan.fraction = fraction;
        return pos >> 1;
    }

    /**
     * Stereo interpolating mixer with per-frame gain ramps; volumeCurrent gets the same
     * subtract-then-add bulk update the mono ramp mixers give the stereo gains.
     */
    private static final int mixForwardLinearStereoRamp(int unused0, int unused1, byte[] src, int[] dst, int fraction, int dstIdx, int gainLeft, int gainRight, int gainLeftStep, int gainRightStep, int unused2, int dstEnd, int srcEnd, PcmVoice chan, int rate, int lastSample) {
        chan.volumeCurrent -= chan.gainRightStep * dstIdx;
        int stop;
        if (rate == 0 || (stop = dstIdx + (srcEnd - fraction + rate - 257) / rate) > dstEnd) {
            stop = dstEnd;
        }

        int pos = dstIdx << 1;
        int posStop = stop << 1;
        while (pos < posStop) {
            int srcIdx = fraction >> 8;
            byte sample = src[srcIdx];
            int value = (sample << 8) + (src[srcIdx + 1] - sample) * (fraction & 0xff);
            dst[pos++] += value * gainLeft >> 6;
            gainLeft += gainLeftStep;
            dst[pos++] += value * gainRight >> 6;
            gainRight += gainRightStep;
            fraction += rate;
        }

        if (rate == 0 || (stop = (pos >> 1) + (srcEnd - fraction + rate - 1) / rate) > dstEnd) {
            stop = dstEnd;
        }

        posStop = stop << 1;
        while (pos < posStop) {
            byte sample = src[fraction >> 8];
            int value = (sample << 8) + (lastSample - sample) * (fraction & 0xff);
            dst[pos++] += value * gainLeft >> 6;
            gainLeft += gainLeftStep;
            dst[pos++] += value * gainRight >> 6;
            gainRight += gainRightStep;
            fraction += rate;
        }

        int written = pos >> 1;
        chan.volumeCurrent += chan.gainRightStep * written;
        chan.gainLeft = gainLeft;
        chan.gainRight = gainRight;
        chan.fraction = fraction;
        return written;
    }

    /**
     * Backward twin of mixForwardLinearStereoRamp.
     */
    private static final int mixBackwardLinearStereoRamp(int unused0, int unused1, byte[] src, int[] dst, int fraction, int dstIdx, int gainLeft, int gainRight, int gainLeftStep, int gainRightStep, int unused2, int dstEnd, int srcEnd, PcmVoice chan, int rate, int lastSample) {
        chan.volumeCurrent -= chan.gainRightStep * dstIdx;
        int stop;
        if (rate == 0 || (stop = dstIdx + (srcEnd + 256 - fraction + rate) / rate) > dstEnd) {
            stop = dstEnd;
        }

        int pos = dstIdx << 1;
        int posStop = stop << 1;
        while (pos < posStop) {
            int srcIdx = fraction >> 8;
            byte sample = src[srcIdx - 1];
            int value = (sample << 8) + (src[srcIdx] - sample) * (fraction & 0xff);
            dst[pos++] += value * gainLeft >> 6;
            gainLeft += gainLeftStep;
            dst[pos++] += value * gainRight >> 6;
            gainRight += gainRightStep;
            fraction += rate;
        }

        if (rate == 0 || (stop = (pos >> 1) + (srcEnd - fraction + rate) / rate) > dstEnd) {
            stop = dstEnd;
        }

        posStop = stop << 1;
        while (pos < posStop) {
            int value = (lastSample << 8) + (src[fraction >> 8] - lastSample) * (fraction & 0xff);
            dst[pos++] += value * gainLeft >> 6;
            gainLeft += gainLeftStep;
            dst[pos++] += value * gainRight >> 6;
            gainRight += gainRightStep;
            fraction += rate;
        }

        int written = pos >> 1;
        chan.volumeCurrent += chan.gainRightStep * written;
        chan.gainLeft = gainLeft;
        chan.gainRight = gainRight;
        chan.fraction = fraction;
        return written;
    }

    // Mixes forward until the position reaches fraction or the output reaches length.
    private final int renderRange(int[] output, int outputOffset, int fraction, int length, int gain) {
        // Loops so that a ramp ending mid-buffer is followed in the same call by the next ramp or
        // a flat span.
        do {
            // Parameter fraction is the source bound and gain the neighbour sample past it; the
            // mixers get them as srcEnd and lastSample.
            if (this.rampRemaining <= 0) {
                // A plain copy is only exact when the step is one whole sample and the position
                // has no fractional part; anything else interpolates.
                if (this.rate == 256 && (this.fraction & 255) == 0) {
                    if (SoundMixer.highQuality) {
                        return mixForwardStereoFlat(0, ((IntervalEntry) this.source).data, output, this.fraction, outputOffset, this.gainLeft, this.gainRight, 0, length, fraction, this);
                    }
                    return mixForwardFlat(((IntervalEntry) this.source).data, output, this.fraction, outputOffset, this.volumeCurrent, 0, length, fraction, this);
                }
                if (SoundMixer.highQuality) {
                    return mixForwardLinearStereo(0, 0, ((IntervalEntry) this.source).data, output, this.fraction, outputOffset, this.gainLeft, this.gainRight, 0, length, fraction, this, this.rate, gain);
                }
                return mixForwardLinear(0, 0, ((IntervalEntry) this.source).data, output, this.fraction, outputOffset, this.volumeCurrent, 0, length, fraction, this, this.rate, gain);
            }

            // A ramp segment stops at its last sample or at length, whichever comes first.
            int rampEnd = outputOffset + this.rampRemaining;
            if (rampEnd > length) {
                rampEnd = length;
            }

            // Adding the start offset and later subtracting the end offset removes exactly the
            // samples written: offset 10, rampRemaining 50 and length 40 give rampEnd 40 and leave
            // 20.
            this.rampRemaining += outputOffset;
            if (this.rate == 256 && (this.fraction & 255) == 0) {
                if (SoundMixer.highQuality) {
                    outputOffset = mixForwardStereoRamp(0, ((IntervalEntry) this.source).data, output, this.fraction, outputOffset, this.gainLeft, this.gainRight, this.gainLeftStep, this.gainRightDelta, 0, rampEnd, fraction, this);
                } else {
                    outputOffset = mixForwardRamp(((IntervalEntry) this.source).data, output, this.fraction, outputOffset, this.volumeCurrent, this.gainRightStep, 0, rampEnd, fraction, this);
                }
            } else if (SoundMixer.highQuality) {
                outputOffset = mixForwardLinearStereoRamp(0, 0, ((IntervalEntry) this.source).data, output, this.fraction, outputOffset, this.gainLeft, this.gainRight, this.gainLeftStep, this.gainRightDelta, 0, rampEnd, fraction, this, this.rate, gain);
            } else {
                outputOffset = mixForwardLinearRamp(0, 0, ((IntervalEntry) this.source).data, output, this.fraction, outputOffset, this.volumeCurrent, this.gainRightStep, 0, rampEnd, fraction, this, this.rate, gain);
            }

            this.rampRemaining -= outputOffset;
            // The ramp still runs, so the buffer or the source bound was reached; the caller tells
            // which from the offset and position.
            if (this.rampRemaining != 0) {
                return outputOffset;
            }
        } while (!this.advanceTargets());

        // advanceTargets returned true: the fade-out is over and the voice removed, so the rest of
        // the buffer counts as done without being written.
        return length;
    }

    // Mixes backward until the position falls below fraction or the output reaches length.
    private final int renderBackward(int[] output, int outputOffset, int fraction, int length, int gain) {
        // Same ramp bookkeeping as renderRange, with the backward mixers and -256 as the
        // whole-sample rate.
        do {
            if (this.rampRemaining <= 0) {
                if (this.rate == -256 && (this.fraction & 255) == 0) {
                    if (SoundMixer.highQuality) {
                        return mixBackwardStereoFlat(0, ((IntervalEntry) this.source).data, output, this.fraction, outputOffset, this.gainLeft, this.gainRight, 0, length, fraction, this);
                    } else {
                        return mixBackwardFlat(((IntervalEntry) this.source).data, output, this.fraction, outputOffset, this.volumeCurrent, 0, length, fraction, this);
                    }
                } else {
                    return SoundMixer.highQuality ? mixBackwardLinearStereo(0, 0, ((IntervalEntry) this.source).data, output, this.fraction, outputOffset, this.gainLeft, this.gainRight, 0, length, fraction, this, this.rate, gain) : mixBackwardLinear(0, 0, ((IntervalEntry) this.source).data, output, this.fraction, outputOffset, this.volumeCurrent, 0, length, fraction, this, this.rate, gain);
                }
            } else {
                int rampEnd = outputOffset + this.rampRemaining;
                if (rampEnd > length) {
                    rampEnd = length;
                }

                this.rampRemaining += outputOffset;
                if (this.rate == -256 && (this.fraction & 255) == 0) {
                    if (SoundMixer.highQuality) {
                        outputOffset = mixBackwardStereoRamp(0, ((IntervalEntry) this.source).data, output, this.fraction, outputOffset, this.gainLeft, this.gainRight, this.gainLeftStep, this.gainRightDelta, 0, rampEnd, fraction, this);
                    } else {
                        outputOffset = mixBackwardRamp(((IntervalEntry) this.source).data, output, this.fraction, outputOffset, this.volumeCurrent, this.gainRightStep, 0, rampEnd, fraction, this);
                    }
                } else if (SoundMixer.highQuality) {
                    outputOffset = mixBackwardLinearStereoRamp(0, 0, ((IntervalEntry) this.source).data, output, this.fraction, outputOffset, this.gainLeft, this.gainRight, this.gainLeftStep, this.gainRightDelta, 0, rampEnd, fraction, this, this.rate, gain);
                } else {
                    outputOffset = mixBackwardLinearRamp(0, 0, ((IntervalEntry) this.source).data, output, this.fraction, outputOffset, this.volumeCurrent, this.gainRightStep, 0, rampEnd, fraction, this, this.rate, gain);
                }

                this.rampRemaining -= outputOffset;
                if (this.rampRemaining != 0) {
                    return outputOffset;
                }
            }
        } while (!this.advanceTargets());

        return length;
    }

    // Left channel gain; a negative tag leaves the volume unchanged.
    private static final int leftGain(int position, int tag) {
        // With tag 8192 both gains equal the volume; tag 0 gives about 1.414 times it on the left
        // and nothing on the right.
        return tag < 0 ? position : (int) (position * Math.sqrt((16384 - tag) * 0.0001220703125) + 0.5);
    }

    /**
     * Jumps the current levels to the targets with no ramp. advance and finishRamp clear the
     * Integer.MIN_VALUE marker before calling so the targets come out as zero.
     */
    private final void updateTargets() {
        // A target of 1000 with tag 8192 sets all three levels to 1000.
        this.volumeCurrent = this.position;
        this.gainLeft = leftGain(this.position, this.tag);
        this.gainRight = rightGain(this.position, this.tag);
    }

    /**
     * Jumps to a new volume target and pan, cancelling any ramp or fade-out in progress.
     */
    private final synchronized void setPosition(int volume, int panTag) {
        this.position = volume;
        this.tag = panTag;
        this.rampRemaining = 0;
        this.updateTargets();
    }
}
