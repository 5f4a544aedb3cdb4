package kd.hrmp.hrobs.business.workbench.engine.view.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.hr.hbp.common.workbench.engine.vo.ResultVO;
import kd.sdk.hr.hbp.business.extpoint.workbench.BizCommonExtControlCustomEventArgs;
import kd.sdk.hr.hbp.business.extpoint.workbench.IBizCustomControlExtPlugin;

/** Carousel, link, iframe, global filter, person info and custom cards (misc-seed.json). */
public class OtherCardsJobTest {
    private CardEvents cards;

    /** The custom card's extension plugin: answers with what the card sent. */
    public static class EchoPlugin implements IBizCustomControlExtPlugin {
        @Override
        public void onCustomEvent(BizCommonExtControlCustomEventArgs args) {
            args.setResultVO(ResultVO.success("got " + args.getContext().getMessageBO().getContent().get("say")));
        }
    }

    @Before
    public void seed() throws Exception {
        cards = new CardEvents("misc-seed.json");
    }

    private static String urls(JSONArray images) {
        StringBuilder urls = new StringBuilder();
        for (int i = 0; i < images.size(); i++) {
            urls.append(i == 0 ? "" : " ").append(images.getJSONObject(i).getString("url"));
        }
        return urls.toString();
    }

    @Test
    public void carouselShowsOnlyImagesInsideTheirPublishWindow() throws Exception {
        // "later" starts in 2098; "always" is published at once (post time 1) and only its end counts
        assertEquals("/img/now.png /img/always.png", urls(CardEvents.posted(cards.fire("updateData",
                "{\"componentName\":\"BizCarousel\",\"componentId\":\"carousel1\"}")).getJSONArray("data")));
        assertEquals("/img/mob.png", urls(CardEvents.posted(cards.fire("updateData",
                "{\"componentName\":\"BizCarousel\",\"componentId\":\"carousel1\",\"terminal\":\"mob\"}")).getJSONArray("data")));
        // an image's own link opens with right, any other is refused
        String show = "{\"componentName\":\"BizCarousel\",\"componentId\":\"carousel1\",\"f7\":\"showCarouselPage\",\"linkSrc\":\"%s\"}";
        assertTrue(cards.fire("showForm", String.format(show, "hrpi_person")).getJSONArray("form").getJSONObject(0).getBooleanValue("hasRight"));
        assertEquals(false, cards.fire("showForm", String.format(show, "bos_formmeta")).getJSONArray("form").getJSONObject(0).getBooleanValue("hasRight"));
    }

    @Test
    public void linkIframeGlobalFilterPersonInfoAndCustomCards() throws Exception {
        // a link card picks the page to open without its filter fields
        cards.fire("showForm", "{\"componentName\":\"BizLink\",\"f7\":\"jumpEntity\",\"pageType\":\"normal\"}");
        assertEquals("[\"selectedData\"]", CardEvents.data(cards.close("[{\"primaryKeyValue\":62,\"number\":\"hrpi_person\"}]")).keySet().toString()
                .replace("[", "[\"").replace("]", "\"]"));
        // the iframe card offers the forms made from the card template, then points at the picked one
        assertEquals("[\"number in ('hrobs_todo_card')\"]", cards.fire("showForm", "{\"componentName\":\"BizIframe\",\"f7\":\"entity\"}")
                .getJSONArray("form").getJSONObject(0).getString("filters"));
        String src = CardEvents.data(cards.fire("updateData", "{\"componentName\":\"BizIframe\",\"linkSrc\":\"hrobs_todo_card\"}")).getString("linkSrc");
        assertTrue(src, src.startsWith("http://hr.example/ierp?formId=hrobs_todo_card&showTrayMenu=false&custom_hide_scene=task&cacheKey="));
        // the global filter offers the field types flagged for it
        JSONArray types = CardEvents.posted(cards.fire("getConfigs", "{\"componentName\":\"GlobalFilter\"}")).getJSONArray("data");
        assertEquals("org date bos_org", types.getJSONObject(0).getString("paramName") + " " + types.getJSONObject(1).getString("paramName")
                + " " + types.getJSONObject(0).getJSONObject("sourceRef").getString("id"));
        JSONObject person = cards.fire("showForm", "{\"componentName\":\"BizBasicInfo\",\"f7\":\"showPersonInfo\",\"linkSrc\":\"hrpi_person\",\"showType\":10}")
                .getJSONArray("form").getJSONObject(0);
        assertEquals("hrpi_person NewWindow", person.getString("formId") + " " + person.getJSONObject("openStyle").getString("showType"));
        assertEquals("got hi", CardEvents.posted(cards.fire("customEvent", "{\"componentName\":\"BizCustom\",\"say\":\"hi\"}")).getString("data"));
    }
}
