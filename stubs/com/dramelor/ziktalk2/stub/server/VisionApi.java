// Stand-in for Google Cloud Vision's images:annotate (the image-annotation service the app asks before uploading a picture).
package com.dramelor.ziktalk2.stub.server;

import static com.dramelor.ziktalk2.stub.server.StubServer.obj;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Answers SAFE_SEARCH_DETECTION from the picture itself: the share of skin-coloured pixels (the
 * RGB rule of Peer et al.) rates "adult" and "racy" from VERY_UNLIKELY (under a fifth) up to
 * VERY_LIKELY (four fifths or more). A picture that cannot be decoded gets an error entry.
 */
final class VisionApi {
    private static final String[] LIKELIHOOD = {"VERY_UNLIKELY", "UNLIKELY", "POSSIBLE", "LIKELY", "VERY_LIKELY"};

    private VisionApi() { }

    static void install(StubServer s) {
        s.on("/v1/images:annotate", r -> {
            List<JsonObject> responses = new ArrayList<>();
            for (JsonElement q : r.body.getAsJsonArray("requests")) {
                String content = q.getAsJsonObject().getAsJsonObject("image").get("content").getAsString();
                BufferedImage img = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(content)));
                if (img == null) {
                    responses.add(obj("error", obj("code", 3, "message", "Bad image data.")));
                    continue;
                }
                String rating = LIKELIHOOD[Math.min(4, (int) (skinShare(img) * 5))];
                responses.add(obj("safeSearchAnnotation", obj("adult", rating, "racy", rating,
                        "spoof", "VERY_UNLIKELY", "medical", "VERY_UNLIKELY", "violence", "VERY_UNLIKELY")));
            }
            return obj("responses", responses);
        });
    }

    static double skinShare(BufferedImage img) {
        long skin = 0;
        for (int y = 0; y < img.getHeight(); y++)
            for (int x = 0; x < img.getWidth(); x++) {
                int p = img.getRGB(x, y), r = p >> 16 & 0xff, g = p >> 8 & 0xff, b = p & 0xff;
                int max = Math.max(r, Math.max(g, b)), min = Math.min(r, Math.min(g, b));
                if (r > 95 && g > 40 && b > 20 && max - min > 15 && Math.abs(r - g) > 15 && r > g && r > b) skin++;
            }
        return (double) skin / ((long) img.getWidth() * img.getHeight());
    }
}
