package pelrevo.smartlife.app.api;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import pelrevo.smartlife.app.TestBackend;
import pelrevo.smartlife.app.model.Brand;
import pelrevo.smartlife.app.model.Card;
import pelrevo.smartlife.app.model.Category;
import pelrevo.smartlife.app.model.Comment;
import pelrevo.smartlife.app.model.HistoryEvent;
import pelrevo.smartlife.app.model.InsuranceService;
import pelrevo.smartlife.app.model.LikeData;
import pelrevo.smartlife.app.model.Message;
import pelrevo.smartlife.app.model.PackageOrderResponse;
import pelrevo.smartlife.app.model.Profile;
import pelrevo.smartlife.app.model.PromoData;
import pelrevo.smartlife.app.model.Response;
import pelrevo.smartlife.app.model.ServicePlan;
import pelrevo.smartlife.app.model.UnreadNotificationCounter;
import pelrevo.smartlife.app.utils.NetworkHelper;
import smartlife.backend.SmartLifeServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static pelrevo.smartlife.app.TestBackend.call;
import static pelrevo.smartlife.app.TestBackend.first;

/** Content, favourites, history, cards, messages, gifts and partner calls against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BackendContentTest {
    private SmartLifeServer server;

    @Before
    public void setUp() {
        server = TestBackend.server();
        NetworkHelper.resetAdapter("YOUR_API_TOKEN");
    }

    private static String code(Response<?> r) {
        return r.getStatus() + "/" + r.getStatus_code();
    }

    private static String login(String phone, String password) {
        String token = TestBackend.<Profile>call(cb -> NetworkHelper.login(cb, phone, password, "dev")).getData().getSessionToken();
        NetworkHelper.resetAdapter(token);
        return token;
    }

    private static List<String> ids(List<? extends Brand> items) {
        List<String> ids = new ArrayList<>();
        for (Brand b : items) ids.add(b.getId());
        return ids;
    }

    @Test
    public void categoriesPromosBrandsAndPartnersWithoutSession() {
        List<Category> categories = TestBackend.<List<Category>>call(cb -> NetworkHelper.getCategories(cb, "", "")).getData();
        assertTrue(categories.get(0).isCategory() && categories.get(0).getChildren().size() == 2);
        assertEquals("7", categories.get(3).getBrand_id());
        assertTrue(categories.get(3).isInsurance());
        assertTrue(categories.get(4).getBanner_url().startsWith(server.baseUrl() + "/img/"));

        List<PromoData> top = TestBackend.<List<PromoData>>call(cb -> NetworkHelper.getTop(cb, "")).getData();
        assertEquals(8, top.size());
        boolean isNew = false;
        for (PromoData p : top) {
            assertNotNull(p.getCategories().get(0).getImg_url());
            assertEquals(p.type, p.getBrand().type);
            isNew |= "0".equals(p.getDiscount());
        }
        assertTrue(isNew);
        assertEquals(Arrays.asList("1", "2"), ids(TestBackend.<List<PromoData>>call(cb -> NetworkHelper.getPromosByBrandId(cb, "1")).getData()));
        assertEquals(Arrays.asList("1", "2"), ids(TestBackend.<List<Brand>>call(cb -> NetworkHelper.getPromosByBrandCategory(cb, "", "1")).getData()));
        assertTrue(ids(TestBackend.<List<Brand>>call(cb -> NetworkHelper.getBrands(cb, "", false)).getData()).contains("6"));
        assertTrue(!ids(TestBackend.<List<Brand>>call(cb -> NetworkHelper.getBrands(cb, "", true)).getData()).contains("6"));

        PromoData latte = first(NetworkHelper.getPromoInfo("2")).getData();
        assertEquals("0", latte.getIs_liked());
        assertEquals(1, latte.getStores().size());
        assertEquals(3, latte.getBlocks().size());
        assertTrue(latte.getEnds_at().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        int views = Integer.parseInt(first(NetworkHelper.getPromoInfo("2")).getData().getViews());
        assertEquals(views + 1, Integer.parseInt(first(NetworkHelper.getPromoInfo("2")).getData().getViews()));
        assertEquals("error/NO_PROMO_ACTION", code(first(NetworkHelper.getPromoInfo("999"))));
        Brand mobile = first(NetworkHelper.getBrandInfo("8")).getData();
        assertTrue(mobile.isMobilePartner() && mobile.getServices().get(0).isValid());
        assertEquals("error/NO_BRAND", code(first(NetworkHelper.getBrandInfo("999"))));

        List<InsuranceService> insurance = first(NetworkHelper.getInsuranceServices(7)).getData();
        assertEquals("КАСКО", insurance.get(0).getTitle());
        List<ServicePlan> plans = first(NetworkHelper.getMobileServiceOptions("1"));
        assertEquals("400", plans.get(1).getCost());
    }

    @Test
    public void seededUserHistoryCardsAndMessages() {
        String token = login("+7(701)123-45-67", "smart2024");
        List<HistoryEvent> events = TestBackend.<List<HistoryEvent>>call(cb -> NetworkHelper.getUserHistory(cb, token)).getData();
        StringBuilder types = new StringBuilder();
        for (int n = 0; n < events.size(); n++) {
            types.append(events.get(n).getType());
            if (n > 0) assertTrue(events.get(n - 1).getCreated_at_timestamp() >= events.get(n).getCreated_at_timestamp());
            if ("3".equals(events.get(n).getId())) assertEquals("Айгерим", events.get(n).getTo().getFirst_name());
        }
        assertTrue(types.toString(), types.toString().endsWith("52100"));
        HistoryEvent purchase = TestBackend.<HistoryEvent>call(cb -> NetworkHelper.getHistoryInfo(cb, token, "1")).getData();
        assertEquals("Алматы, пр. Абая, 52", purchase.getStore().getAddress());
        assertEquals("Кофейни", purchase.getPurchases().get(0).getCategory().getTitle());
        assertEquals("120", purchase.getPoints().getGained_immediate());
        assertEquals("error/NO_HISTORY", code(call(cb -> NetworkHelper.getHistoryInfo(cb, token, "999"))));

        List<Card> cards = TestBackend.<List<Card>>call(cb -> NetworkHelper.getUserCards(cb, token)).getData();
        assertEquals("Кофейня «Зерно»", cards.get(0).getBrandTitle());
        NetworkHelper.resetAdapter("YOUR_API_TOKEN");
        assertEquals("error/AUTH_FAILED", code(call(cb -> NetworkHelper.getUserHistory(cb, "nobody"))));
    }

    @Test
    public void likesAndComments() {
        String partial = login("+7(701)765-43-21", "partial1");
        assertEquals("error/PARTIAL_REGISTRATION", code(call(cb -> NetworkHelper.likeBrand(cb, partial, "1"))));
        assertEquals("error/PARTIAL_REGISTRATION", code(call(cb -> NetworkHelper.postComment(cb, partial, "1", "Привет"))));
        String token = TestBackend.signUp(TestBackend.newPhone(), true);
        NetworkHelper.resetAdapter(token);
        int likes = Integer.parseInt(first(NetworkHelper.getPromoInfo("3")).getData().getLikes());
        LikeData liked = TestBackend.<LikeData>call(cb -> NetworkHelper.likePromo(cb, token, "3")).getData();
        assertEquals("1/" + (likes + 1), liked.getAction() + "/" + liked.getLikes());
        assertEquals("1", first(NetworkHelper.getPromoInfo("3")).getData().getIs_liked());
        LikeData unliked = TestBackend.<LikeData>call(cb -> NetworkHelper.likePromo(cb, token, "3")).getData();
        assertEquals("0/" + likes, unliked.getAction() + "/" + unliked.getLikes());
        assertEquals("1", TestBackend.<LikeData>call(cb -> NetworkHelper.likeBrand(cb, token, "2")).getData().getAction());
        assertEquals("0", TestBackend.<LikeData>call(cb -> NetworkHelper.likeBrand(cb, token, "2")).getData().getAction());

        Comment seeded = TestBackend.<List<Comment>>call(cb -> NetworkHelper.getComments(cb, token, "1")).getData().get(0);
        assertEquals("Спасибо, ждём вас снова!", seeded.getAnswer());
        assertTrue(seeded.getAvatar_url().endsWith(".png"));
        assertEquals("error/EMPTY_TEXT", code(call(cb -> NetworkHelper.postComment(cb, token, "4", "  "))));
        assertEquals("success/OK", code(call(cb -> NetworkHelper.postComment(cb, token, "4", "Была вчера, понравилось"))));
        Comment mine = TestBackend.<List<Comment>>call(cb -> NetworkHelper.getComments(cb, token, "4")).getData().get(0);
        assertEquals("Тест Была вчера, понравилось", mine.getFirst_name() + " " + mine.getText());
        assertEquals("", mine.getAvatar_url());
        assertEquals("success/OK", code(call(cb -> NetworkHelper.postBrandComment(cb, token, "6", "Удобная обувь"))));
        assertEquals("Удобная обувь", TestBackend.<List<Comment>>call(cb -> NetworkHelper.getBrandComments(cb, token, "6")).getData().get(0).getText());
    }

    @Test
    public void favouritesAddRemove() {
        String token = TestBackend.signUp(TestBackend.newPhone(), true);
        assertEquals("error/RESULT_EMPTY", code(call(cb -> NetworkHelper.getFavories(cb, token, true))));
        assertEquals("success/OK", code(call(cb -> NetworkHelper.addBrandToFavorites(cb, token, "3,7"))));
        assertEquals("error/ALREADY_FAVORITED", code(call(cb -> NetworkHelper.addBrandToFavorites(cb, token, "7"))));
        List<Brand> favourites = TestBackend.<List<Brand>>call(cb -> NetworkHelper.getFavories(cb, token, true)).getData();
        assertEquals(Arrays.asList("3", "7"), ids(favourites));
        assertNotNull(favourites.get(0).getBlocks());
        assertEquals("success/OK", code(call(cb -> NetworkHelper.removeBrandFromFavorites(cb, token, "3"))));
        assertEquals("error/NO_FAVORITE", code(call(cb -> NetworkHelper.removeBrandFromFavorites(cb, token, "3"))));
        assertEquals(Arrays.asList("7"), ids(TestBackend.<List<Brand>>call(cb -> NetworkHelper.getFavories(cb, token, false)).getData()));
    }

    @Test
    public void giftPointsMovesThemAndWritesHistoryOnBothSides() {
        String senderPhone = TestBackend.newPhone(), recipientPhone = TestBackend.newPhone();
        String sender = TestBackend.signUp(senderPhone, true), recipient = TestBackend.signUp(recipientPhone, true);
        assertEquals(300, server.correction(senderPhone, 300, "Бонус за регистрацию"));
        assertEquals("error/INCORRECT_SECURITY_CODE", code(call(cb -> NetworkHelper.sendBonuses(cb, sender, "1111", recipientPhone, "50", "Держи"))));
        assertEquals("error/INVALID_POINTS", code(call(cb -> NetworkHelper.sendBonuses(cb, sender, "2580", recipientPhone, "-5", "Держи"))));
        assertEquals("error/INVALID_RECIPIENT", code(call(cb -> NetworkHelper.sendBonuses(cb, sender, "2580", senderPhone, "50", "Держи"))));
        assertEquals("error/RECIPIENT_NON_EXISTANT", code(call(cb -> NetworkHelper.sendBonuses(cb, sender, "2580", "+7(700)000-00-00", "50", "Держи"))));
        assertEquals("error/LOW_BALANCE", code(call(cb -> NetworkHelper.sendBonuses(cb, sender, "2580", recipientPhone, "301", "Держи"))));
        assertEquals("success/OK", code(call(cb -> NetworkHelper.sendBonuses(cb, sender, "2580", recipientPhone, "120", "Держи"))));

        NetworkHelper.resetAdapter(sender);
        assertEquals("180", TestBackend.<Profile>call(NetworkHelper::getProfile).getData().getPoints());
        HistoryEvent sent = TestBackend.<List<HistoryEvent>>call(cb -> NetworkHelper.getUserHistory(cb, sender)).getData().get(0);
        assertEquals("1 120 " + recipientPhone, sent.getType() + " " + sent.getPoints().getSpent() + " " + sent.getTo().getPhone());
        NetworkHelper.resetAdapter(recipient);
        assertEquals("120", TestBackend.<Profile>call(NetworkHelper::getProfile).getData().getPoints());
        HistoryEvent got = TestBackend.<List<HistoryEvent>>call(cb -> NetworkHelper.getUserHistory(cb, recipient)).getData().get(0);
        assertEquals("1 120 Держи Тест", got.getType() + " " + got.getPoints().getGained_immediate() + " " + got.getMessage() + " " + got.getFrom().getFirst_name());
        assertEquals("1", TestBackend.<UnreadNotificationCounter>call(cb -> NetworkHelper.getUnreadNotifications(cb, recipient, "")).getData().getUnread());
        assertEquals("correction", TestBackend.<List<Message>>call(cb -> NetworkHelper.getAllNotifications(cb, sender)).getData().get(0).getType());
        Message message = TestBackend.<List<Message>>call(cb -> NetworkHelper.getAllNotifications(cb, recipient)).getData().get(0);
        assertEquals("transfer " + got.getId(), message.getType() + " " + message.getEntry_id());
        assertEquals("0", TestBackend.<UnreadNotificationCounter>call(cb -> NetworkHelper.getUnreadNotifications(cb, recipient, "")).getData().getUnread());
    }

    @Test
    public void cardActivationWithWrongThenRightPin() {
        String token = TestBackend.signUp(TestBackend.newPhone(), true);
        assertEquals("error/RESULT_EMPTY", code(call(cb -> NetworkHelper.getUserCards(cb, token))));
        assertEquals("error/CARD_NON_EXISTANT", code(call(cb -> NetworkHelper.activateUserCard(cb, token, "4000 0000 0000 0000", "1234"))));
        assertEquals("error/INCORRECT_PIN", code(call(cb -> NetworkHelper.activateUserCard(cb, token, "4000 4444 5555 6666", "1111"))));
        assertEquals("success/OK", code(call(cb -> NetworkHelper.activateUserCard(cb, token, "4000 4444 5555 6666", "4321"))));
        assertEquals("error/CARD_ALREADY_ACTIVATED", code(call(cb -> NetworkHelper.activateUserCard(cb, token, "4000444455556666", "4321"))));
        Card card = TestBackend.<List<Card>>call(cb -> NetworkHelper.getUserCards(cb, token)).getData().get(0);
        assertEquals("4000444455556666 Салон «Лотос»", card.getCard_number() + " " + card.getBrandTitle());
        assertTrue(card.getActivated_at().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void planPurchaseAndInsuranceOrder() {
        String phone = TestBackend.newPhone();
        String token = TestBackend.signUp(phone, true);
        server.correction(phone, 500, "Бонус");
        NetworkHelper.resetAdapter(token);
        PackageOrderResponse bought = first(NetworkHelper.purchaseKCellServicePlan("2", phone));
        assertEquals("ALL_FINE", bought.getStatus_code());
        PackageOrderResponse again = first(NetworkHelper.purchaseKCellServicePlan("2", phone));
        assertEquals("ALREADY_ACTIVE 30", again.getStatus_code() + " " + again.getDiff());
        assertEquals("LOW_BALANCE", first(NetworkHelper.purchaseKCellServicePlan("2", "+7(701)000-00-01")).getStatus_code());
        assertEquals("100", TestBackend.<Profile>call(NetworkHelper::getProfile).getData().getPoints());
        HistoryEvent event = TestBackend.<List<HistoryEvent>>call(cb -> NetworkHelper.getUserHistory(cb, token)).getData().get(0);
        assertEquals("5 400 Мобильный оператор «Связь+»", event.getType() + " " + event.getPoints().getSpent() + " " + event.getBrand().getTitle());

        Response<HashMap<String, Integer>> order = first(NetworkHelper.submitInsuranceRequest("1", "7", phone, "Тест", "Тестов", true));
        assertEquals("success/OK", code(order));
        assertTrue(order.getData().get("order_id") > 0);
        NetworkHelper.resetAdapter("YOUR_API_TOKEN");
        assertEquals("AUTH_FAILED", first(NetworkHelper.purchaseKCellServicePlan("1", phone)).getStatus_code());
    }
}
